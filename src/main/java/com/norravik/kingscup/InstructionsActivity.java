/*
 * Shows the instructions layout. Tapping the back image calls finish, which closes this screen and
 * returns to the screen that opened it.
 */
package com.norravik.kingscup;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

public class InstructionsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instructions);

        ImageView insImaBac = findViewById(R.id.insImaBac);
        insImaBac.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
