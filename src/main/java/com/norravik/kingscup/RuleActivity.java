/*
 * Shows one rule for editing: the rule at the address in the "rule" extra, or one built from the
 * context alone when that extra is absent. Each change in the name and command fields goes
 * straight to the Rule through its setters, so there is no separate save step. The delete icon
 * calls delete() and closes the screen, but only for rules that report themselves deletable.
 */
package com.norravik.kingscup;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.norravik.kingscup.classes.Rule;

public class RuleActivity extends AppCompatActivity {

	private Rule rule;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rule);

		// A missing extras bundle and a missing "rule" key both leave the address null, which
		// selects the context-only constructor below.
		Bundle extras = getIntent().getExtras();
		String ruleAddress = null;
		if (extras != null) {
			ruleAddress = extras.getString("rule", null);
		}
		if (ruleAddress == null) {
			rule = new Rule(getApplicationContext());
		} else {
			rule = new Rule(getApplicationContext(), ruleAddress);
		}

		ImageView ruleBack = findViewById(R.id.rulImaBac4);
		ruleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		EditText ruleRule = findViewById(R.id.rulEdiRul);
		// The text is set before the watcher is attached, so filling the field does not call
		// setName.
		ruleRule.setText(rule.getName());
		ruleRule.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				rule.setName(charSequence.toString());
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});

		EditText ruleCommand = findViewById(R.id.rulEdiCom);
		ruleCommand.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				rule.setCommand(charSequence.toString());
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});
		// Unlike the name field, the watcher is already attached here, so this fill calls
		// setCommand once with the value just read.
		ruleCommand.setText(rule.getCommand());

		ImageView ruleDelete = findViewById(R.id.rulImaDel);
		if (rule.isDeletable()) {
			ruleDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					rule.delete();
					finish();
				}
			});
		}

		else {
			ruleDelete.setVisibility(View.GONE);
		}
	}
}
