/*
 * Entry screen. On the very first launch it creates a default set of thirteen rules and a rule
 * set, stores their keys through Unique, and marks the first run as done. On every launch it loads
 * the background, logo and hovering crown, and wires three buttons to the instructions, rule sets
 * and game screens. The game is started for a result so that onActivityResult can play the return
 * animation on this main layout, the same layout GameActivity uses for its loading screen.
 */
package com.norravik.kingscup;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.norravik.kingscup.classes.Rule;
import com.norravik.kingscup.classes.RuleSet;
import com.norravik.kingscup.classes.Unique;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Überprüfe Ob Erststart
        if(Unique.get(getApplicationContext(), "first") == null){

            // Erstelle Standardregelwerk
            Rule kings, water, twoiu, threeim, hitdfl, fivesg, sixsch, haven, mate,
                    nineir, categ, socia, questm;

            // The king rule is kept outside the rule set's slots: its key goes to Unique under
            // ruleKing, and it is marked as not deletable.
            kings = new Rule(getApplicationContext());
            kings.setName(getResources().getString(R.string.app_name));
            kings.setCommand(getResources().getString(R.string.rule_king));
            kings.setDeletable(false);
            Unique.set(getApplicationContext(), "ruleKing", kings.getMemoryAddress());

            water = new Rule(getApplicationContext());
            water.setName("Waterfall");
            water.setCommand(getResources().getString(R.string.rule_waterfall));

            twoiu = new Rule(getApplicationContext());
            twoiu.setName("Two is you");
            twoiu.setCommand(getResources().getString(R.string.rule_two_is_you));

            threeim = new Rule(getApplicationContext());
            threeim.setName("Three is me");
            threeim.setCommand(getResources().getString(R.string.rule_three_is_me));

            hitdfl = new Rule(getApplicationContext());
            hitdfl.setName("Hit the floor");
            hitdfl.setCommand(getResources().getString(R.string.rule_hit_the_floor));

            fivesg = new Rule(getApplicationContext());
            fivesg.setName("Five's Guys");
            fivesg.setCommand(getResources().getString(R.string.rule_fives_guys));

            sixsch = new Rule(getApplicationContext());
            sixsch.setName("Six's chicks");
            sixsch.setCommand(getResources().getString(R.string.rule_sixs_chicks));

            haven = new Rule(getApplicationContext());
            haven.setName("Heaven");
            haven.setCommand(getResources().getString(R.string.rule_heaven));

            mate = new Rule(getApplicationContext());
            mate.setName("Mate");
            mate.setCommand(getResources().getString(R.string.rule_mate));

            nineir = new Rule(getApplicationContext());
            nineir.setName("Nine is Rhyme");
            nineir.setCommand(getResources().getString(R.string.rule_nine_is_rhyme));

            categ = new Rule(getApplicationContext());
            categ.setName("Categories");
            categ.setCommand(getResources().getString(R.string.rule_categories));

            socia = new Rule(getApplicationContext());
            socia.setName("Social");
            socia.setCommand(getResources().getString(R.string.rule_social));

            questm = new Rule(getApplicationContext());
            questm.setName("Question Master");
            questm.setCommand(getResources().getString(R.string.rule_question_master));

            // Slots 0 to 11 of the rule set receive the twelve other rules in card order, each
            // linked by the value its getMemoryAddress returns. GameActivity later asks the rule
            // set for values 0 to 12 and leaves out any whose rule has no name.
            RuleSet kingsCup = new RuleSet(getApplicationContext());
            kingsCup.setName(getResources().getString(R.string.custom_rules));
            kingsCup.setDescription(getResources().getString(R.string.custom_kings_cup_rules));
            kingsCup.setRule(0, water.getMemoryAddress());
            kingsCup.setRule(1, twoiu.getMemoryAddress());
            kingsCup.setRule(2, threeim.getMemoryAddress());
            kingsCup.setRule(3, hitdfl.getMemoryAddress());
            kingsCup.setRule(4, fivesg.getMemoryAddress());
            kingsCup.setRule(5, sixsch.getMemoryAddress());
            kingsCup.setRule(6, haven.getMemoryAddress());
            kingsCup.setRule(7, mate.getMemoryAddress());
            kingsCup.setRule(8, nineir.getMemoryAddress());
            kingsCup.setRule(9, categ.getMemoryAddress());
            kingsCup.setRule(10, socia.getMemoryAddress());
            kingsCup.setRule(11, questm.getMemoryAddress());
            // The rule set's key, stored under ruleSet, is what GameActivity reads to build its
            // deck.
            Unique.set(getApplicationContext(), "ruleSet", kingsCup.getMemoryAddress());

            //Prüfe Nicht mehr auf Erstanmeldung
            Unique.set(getApplicationContext(), "first", "false");
        }

        // Lade Hintergrund
        final ConstraintLayout maiConScr = findViewById(R.id.maiConScr);
        // Glide hands the image to a custom target that sets it as the layout's background,
        // because the screen is a ConstraintLayout and not an ImageView.
        Glide.with(this).load(R.drawable.bg).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                maiConScr.setBackground(resource);
            }
        });

        // Lade Logo und Krone
        ImageView maiImaCup = findViewById(R.id.maiImaCup);
        Glide.with(getApplicationContext()).load(R.drawable.cupcards).into(maiImaCup);
        ImageView maiImaCro = findViewById(R.id.maiImaCro);
        Glide.with(getApplicationContext()).load(R.drawable.crown).into(maiImaCro);
        // The hover animation keeps the crown moving over the logo.
        maiImaCro.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.hover));

        // Setzte Anleitungsbutton
        LinearLayout maiLinIns = findViewById(R.id.maiLinIns);
        maiLinIns.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, InstructionsActivity.class));
            }
        });

        // Setzte Regelbuchbutton
        LinearLayout maiLinRul = findViewById(R.id.maiLinRul);
        maiLinRul.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, RuleSetsActivity.class));
            }
        });

        // Setzte Spielbutton
        LinearLayout maiLinSta = findViewById(R.id.maiLinSta);
        maiLinSta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Started for a result with REQUEST_CODE_REFRESH so that onActivityResult can
                // recognise the return from the game. The transition override removes the switch
                // animation, so the game's loading screen, drawn on the same layout, appears to
                // continue this one.
                startActivityForResult(new Intent(MainActivity.this, GameActivity.class), Unique.REQUEST_CODE_REFRESH);
                overridePendingTransition(0,0);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == Unique.REQUEST_CODE_REFRESH){
            // Lade Animationen und Elemente
            Animation zoomOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_out);
            Animation fadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
            TextView maiTexSta = findViewById(R.id.maiTexSta);
            ConstraintLayout maiConScr = findViewById(R.id.maiConScr);

            // Animiere Aktuallisierung
            maiTexSta.setText(R.string.start_game);
            maiConScr.startAnimation(zoomOut);
            maiTexSta.startAnimation(fadeIn);
        }
    }
}
