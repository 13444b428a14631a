/*
 * Runs one round of the card game: a loading screen on the main layout plays while a deck is built
 * and shuffled from the stored rule set, then after 3.5 seconds the card layout appears and
 * setCard shows cards one at a time. Each setCard call, through chained Handler delays and view
 * animations, arms the next button to call setCard again with the next index and the running king
 * count. The shared playing flag decides whether finish really closes the activity or opens the
 * pause popup instead. A king plays a longer cup-and-crown sequence during which taps are ignored.
 */
package com.norravik.kingscup;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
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

import java.util.ArrayList;
import java.util.List;

public class GameActivity extends AppCompatActivity{

    Animation fadeOut, fadeIn, zoomIn, blink;
    TextView maiTexSta;
    ConstraintLayout maiConScr;
    /**
     * True only while cards are being shown. finish checks it to turn a close request into the
     * pause popup, and it is cleared just before a deliberate exit.
     */
    boolean playing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Starts false so that a finish during the 3.5 second loading phase closes the activity
        // directly.
        playing = false;

        // Lade Animationen und Elemente
        fadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
        fadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
        zoomIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in);
        blink = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink);
        maiTexSta = findViewById(R.id.maiTexSta);
        maiConScr = findViewById(R.id.maiConScr);

        // Lade Hintergrundbild
        Glide.with(this).load(R.drawable.bg).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                maiConScr.setBackground(resource);
            }
        });

        // Animiere Ladeanzeige
        maiTexSta.startAnimation(fadeOut);
        maiConScr.startAnimation(zoomIn);
        maiTexSta.setText(R.string.loading_ppp);
        // Calling startAnimation again on the status text replaces the fadeOut started above, so
        // the text ends up blinking while the loading label shows.
        maiTexSta.startAnimation(blink);

        // Lade Logo und Krone
        ImageView maiImaCup = findViewById(R.id.maiImaCup);
        Glide.with(getApplicationContext()).load(R.drawable.cupcards).into(maiImaCup);
        ImageView maiImaCro = findViewById(R.id.maiImaCro);
        Glide.with(getApplicationContext()).load(R.drawable.crown).into(maiImaCro);
        maiImaCro.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.hover));

        // Erstelle Regelwerk
        RuleSet ruleSet = new RuleSet(getApplicationContext(), Unique.get(getApplicationContext(), "ruleSet"));

        // Builds the deck as four copies, one per suit, of every card value 0 to 12 whose rule has
        // a name. Values with an unnamed rule are left out, so with all 13 named the deck holds 52
        // entries, and with one unnamed it holds 48.
        List<Integer> cardsList = new ArrayList<>();
        for(int i = 0; i < 4; i++)
            for(int j = 0; j < 13; j++)
                if(ruleSet.getRule(j).getName() != null)
                    cardsList.add(j);
        // Shuffles by drawing a random remaining entry for each slot and removing it from the
        // list, so each value keeps its count. For example, with 52 entries the first draw picks
        // an index from 0 to 51 and the next from 0 to 50.
        int[] cards = new int[cardsList.size()];
        for(int i = 0; i < cards.length; i++){
            // Math.random is below 1, so the cast yields an index from 0 to size minus 1 and never
            // runs past the list.
            int card = (int)(Math.random()*cardsList.size());
            cards[i] = cardsList.get(card);
            cardsList.remove(card);
        }

        // Starte Spiel nach 3,5 Sekunden
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Replaces the whole view hierarchy, so every view looked up from here on comes
                // from the card layout.
                setContentView(R.layout.activity_card);

                // Lade Hintergrundbild
                ConstraintLayout carConGam = findViewById(R.id.carConGam);
                Glide.with(getApplicationContext()).load(R.drawable.bg).into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        carConGam.setBackground(resource);
                    }
                });

                // Initialisiere Pausenfenster und Spiel
                playing = true;
                // Set only now, so the pause button and the finish override act as in-game from
                // the first card on.
                ImageView carImaPau = findViewById(R.id.carImaPau);
                carImaPau.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        pausePopup();
                    }
                });
                // Starts at deck index 0 with no kings drawn yet.
                setCard(ruleSet, cards, 0, 0);
            }
        }, 3500);
    }

    /**
     * Shows the pause menu over the card layout. Resume just dismisses it, while the finish entry
     * clears playing before calling finish, so the override really closes the activity instead of
     * reopening this popup.
     */
    private void pausePopup(){
        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popup_pause, null);
        ConstraintLayout carConGam = findViewById(R.id.carConGam);

        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;

        // The last argument makes the popup focusable, so it takes key input while shown.
        final PopupWindow popupWindow = new PopupWindow(view, width, height, true);

        LinearLayout pauLinRes = view.findViewById(R.id.pauLinRes);
        pauLinRes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        LinearLayout pauLinFin = view.findViewById(R.id.pauLinFin);
        pauLinFin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                playing = false;
                finish();
            }
        });

        // dimBehind must run after showAtLocation, because only a shown popup has the window
        // container whose window layout parameters it edits.
        popupWindow.showAtLocation(carConGam, Gravity.CENTER, 0, 0);
        dimBehind(popupWindow);
    }

    /**
     * Dims the activity behind a shown popup by changing the layout parameters of the popup's
     * top-level view in the window manager. Which view that is depends on whether the popup has a
     * background and on the API level, since on API 23 and later the content sits inside one more
     * wrapper. The chosen view must be the one carrying WindowManager.LayoutParams, or the cast
     * below fails.
     */
    private void dimBehind(PopupWindow popupWindow) {

        // Ab API 23 liegt die Inhaltsansicht in einem zusätzlichen Container
        View container;
        // Without a background, one level fewer is climbed than in the else branch.
        if (popupWindow.getBackground() == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                container = (View) popupWindow.getContentView().getParent();
            } else {
                container = popupWindow.getContentView();
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                container = (View) popupWindow.getContentView().getParent().getParent();
            } else {
                container = (View) popupWindow.getContentView().getParent();
            }
        }

        WindowManager wm = (WindowManager) popupWindow.getContentView().getContext().getSystemService(WINDOW_SERVICE);

        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) container.getLayoutParams();
        // FLAG_DIM_BEHIND with a dimAmount of 0.5 darkens everything behind the popup to half, and
        // updateViewLayout applies the change to the already attached window.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0.5f;
        wm.updateViewLayout(container, layoutParams);
    }

    @Override
    public void finish() {
        // While a game runs, any call to finish opens the pause popup instead of closing. Only
        // after playing is cleared does the activity close, with overridePendingTransition(0, 0)
        // removing the exit animation so the main screen's own zoom-out shows.
        if(!playing) {
            super.finish();
            overridePendingTransition(0, 0);
        }
        else pausePopup();
    }

    /**
     * Shows cards[cardId] and prepares the next step, where cardId indexes the shuffled deck and k
     * counts kings drawn before this card. Card content is set at once; then after 750 ms the
     * counters update, a king runs its animation, and the next button is armed to call setCard
     * again with cardId + 1 and the updated king count.
     */
    private void setCard(RuleSet ruleSet, int[] cards, int cardId, int k){

        // Bestimme angezeigte Karte
        final int card = cards[cardId];
        // Card values run 0 to 12. Rule supplies the symbol and colour for a value, and the same
        // symbol and colour are written to all four corner texts.
        String symbolString = Rule.getSymbol(card);
        Rule rule = ruleSet.getRule(card);

        // Initialisiere Element
        ConstraintLayout carConCar = findViewById(R.id.carConCar);
        final TextView carTexRul = findViewById(R.id.carTexRul);
        final TextView carTexCom = findViewById(R.id.carTexCom);
        final TextView carTexNum = findViewById(R.id.carTexNum);
        final TextView carTexKin = findViewById(R.id.carTexKin);
        final TextView carTexSym1 = findViewById(R.id.carTexSym1);
        final TextView carTexSym2 = findViewById(R.id.carTexSym2);
        final TextView carTexSym3 = findViewById(R.id.carTexSym3);
        final TextView carTexSym4 = findViewById(R.id.carTexSym4);
        final TextView carTexNex = findViewById(R.id.carTexNex);
        final RelativeLayout carRelCup = findViewById(R.id.carRelCup);
        final LinearLayout carLinPla = findViewById(R.id.carLinPla);
        final ConstraintLayout carConShe = findViewById(R.id.carConShe);
        final ImageView carImaCro = findViewById(R.id.carImaCro);
        final ImageView carImaCup = findViewById(R.id.carImaCup);
        final ImageView carImaDri = findViewById(R.id.carImaDri);
        final TextView carTexKin2 = findViewById(R.id.carTexKin2);

        Glide.with(getApplicationContext()).load(R.drawable.crown).into(carImaCro);
        Glide.with(getApplicationContext()).load(R.drawable.cup).into(carImaCup);

        carImaCro.clearAnimation();
        // Hides the crown left visible by a previous king, so only a new king shows it.
        carImaCro.setVisibility(View.GONE);
        // Detaches the old next listener so that a tap during the 750 ms before the new one is
        // armed cannot skip ahead.
        carTexNex.setOnClickListener(null);

        // Setzte Karteninhalt
        carTexRul.setText(rule.getName());
        carTexCom.setText(rule.getCommand());
        carTexSym1.setText(symbolString);
        carTexSym1.setTextColor(getResources().getColor(Rule.getColor(card)));
        carTexSym2.setText(symbolString);
        carTexSym2.setTextColor(getResources().getColor(Rule.getColor(card)));
        carTexSym3.setText(symbolString);
        carTexSym3.setTextColor(getResources().getColor(Rule.getColor(card)));
        carTexSym4.setText(symbolString);
        carTexSym4.setTextColor(getResources().getColor(Rule.getColor(card)));
        carTexKin2.setVisibility(View.INVISIBLE);
        // Value 12 is the king, which shows the player row. When three kings were drawn before (k
        // == 3), this is the fourth, so the next button reads finish and the command switches to
        // the last-king text.
        if(card == 12){
            carLinPla.setVisibility(View.VISIBLE);
            if(k == 3) {
                carTexNex.setText(R.string.finish);
                carTexCom.setText(R.string.rule_king4);
            }
        }
        else carLinPla.setVisibility(View.GONE);

        // Animiere Karte
        Animation cardIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.card_in);
        carConCar.startAnimation(cardIn);

        // Animiere Königsphasen
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Counts this card if it is a king, so k2 runs from 1 to 4 on kings and stays k
                // otherwise; for example, the second king arrives with k = 1 and shows 2/4.
                int k2 = k;
                if(card == 12) k2 += 1;

                // Setzte Kartenzahl und Königszahl
                carTexNum.setText((cardId+1) + "/" + cards.length);
                // The deck counter above is one-based, so cardId 4 of a 52-card deck reads 5/52.
                // Both king texts show k2 out of four, and the second one is revealed only near
                // the end of a king animation.
                carTexKin.setText(k2 + "/4");
                carTexKin2.setText(k2 + "/4");

                // Initialisiere Nötige Variablen
                final int k3 = k2;
                // The two flags are held in an array so the inner runnables and the listener can
                // change them. Index 0 blocks the next button while a king animation runs, and
                // index 1 marks that the fourth king's animation has ended, so the next tap ends
                // the game.
                final boolean[] klickLock = {false, false};

                if(card == 12){
                    // Locks the next button until the king sequence finishes. The sequence is a
                    // 1.5 s cup move, 1.5 s crown, 0.75 s pause, 1 s of drinking animation, then a
                    // 1.5 s cup return, about 6.25 s in all.
                    klickLock[0] = true;
                    Animation pop = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pop);
                    carTexKin.startAnimation(pop);

                    // Bestimme Position der Pokalanimation
                    float animX = carConShe.getX() + (((float)carConShe.getWidth()) / 2);
                    // The target point is the centre of carConShe in parent coordinates.
                    float animY = carConShe.getY() + (((float)carConShe.getHeight()) / 2);

                    // This translation puts the cup's centre on that point: the target minus half
                    // the cup's width minus its current x. Vertically it is also shifted by half
                    // the difference between the rule and command text heights. Scaling to 1.5
                    // happens around the view's pivot, which by default is the view centre, so the
                    // centre stays on target.
                    carRelCup.animate()
                            .translationX(animX - (((float)carRelCup.getWidth()) / 2) - carRelCup.getX())
                            .translationY(animY - (((float)carRelCup.getHeight()) / 2) - carRelCup.getY() +
                                    (((float)carTexRul.getHeight()) / 2) - (((float)carTexCom.getHeight()) / 2))
                            .scaleX(1.5f)
                            .scaleY(1.5f)
                            .setDuration(1500)
                            .withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    carRelCup.setTranslationX(carRelCup.getTranslationX());
                                    carRelCup.setTranslationY(carRelCup.getTranslationY());
                                    // The crown starts invisible, slightly small and 50 px low,
                                    // then grows, rises and fades in over 1.5 s.
                                    carImaCro.setVisibility(View.VISIBLE);
                                    carImaCro.setAlpha(0.0f);
                                    carImaCro.setScaleX(0.8f);
                                    carImaCro.setScaleY(0.8f);
                                    carImaCro.setTranslationY(50);
                                    carImaCro.animate()
                                            .alpha(1.0f)
                                            .scaleX(1.0f)
                                            .scaleY(1.0f)
                                            .translationY(0)
                                            .setDuration(1500)
                                            .withEndAction(new Runnable() {
                                                @Override
                                                public void run() {
                                                    new Handler().postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // Starte Königsanimation
                                                            int[] kings = {R.drawable.anim_king1, R.drawable.anim_king2, R.drawable.anim_king3, R.drawable.anim_king4};
                                                            // k3 is 1 to 4 here, so k3 - 1 picks the drinking
                                                            // animation for this king. The background must be an
                                                            // AnimationDrawable for the cast and start to work.
                                                            carImaDri.setBackgroundResource(kings[k3 - 1]);
                                                            ((AnimationDrawable) carImaDri.getBackground()).start();
                                                            new Handler().postDelayed(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    // Verkleinere Krone und Pokal
                                                                    carImaCro.startAnimation(fadeOut);
                                                                    carTexKin2.setVisibility(View.VISIBLE);
                                                                    carTexKin2.startAnimation(fadeIn);
                                                                    carRelCup.animate()
                                                                            .translationX(0)
                                                                            .translationY(0)
                                                                            .scaleX(1.0f)
                                                                            .scaleY(1.0f)
                                                                            .setDuration(1500)
                                                                            .withEndAction(new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    // Runs last in the sequence. For the fourth king (k
                                                                                    // == 3 before it), the finish flag is set before the
                                                                                    // lock is lifted, so the first tap that gets through
                                                                                    // ends the game.
                                                                                    if(k == 3)klickLock[1] = true;
                                                                                    klickLock[0] = false;
                                                                                }
                                                                            }).start();
                                                                }
                                                            }, 1000);
                                                        }
                                                    }, 750);
                                                }
                                            }).start();
                                }
                            }).start();
                }

                // Setzte Klicklistener für Nächste Karte
                carTexNex.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Taps are ignored while the king lock is set; otherwise the tap either
                        // moves on or, after the fourth king, ends the game.
                        if(!klickLock[0]) {
                            if(!klickLock[1]) {
                                carTexKin2.startAnimation(fadeOut);
                                // Removing the listener at once stops a second tap from queuing
                                // another setCard during the 1 s card-out animation.
                                carTexNex.setOnClickListener(null);
                                Animation cardOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.card_out);
                                carConCar.startAnimation(cardOut);

                                // The next card is drawn only after the card-out animation has had
                                // its 1 s, passing k3 so the king count carries over.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Zeige Nächste Karte
                                        setCard(ruleSet, cards, cardId + 1, k3);
                                    }
                                }, 1000);
                            }
                            else{
                                // Clears playing first, so the finish override closes the activity
                                // instead of showing the pause popup.
                                playing = false;
                                finish();
                            }
                        }
                    }
                });
            }
        }, 750);
    }
}
