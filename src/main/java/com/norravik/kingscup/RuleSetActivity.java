/*
 * Edits one rule set and lists its rules with slot symbols; the set comes from the "ruleSet" extra
 * or is built from the context alone. Name and description edits go to the RuleSet on every
 * change. Replacing a rule is a round trip: a row's edit icon opens RulesActivity with the slot
 * position, and the chosen rule comes back through onActivityResult to setRule and a rebuilt list.
 * The current set is kept through Unique under "ruleSet", and deleting moves that selection away
 * first.
 */
package com.norravik.kingscup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.norravik.kingscup.adapter.RuleAdapter;
import com.norravik.kingscup.classes.RuleSet;
import com.norravik.kingscup.classes.Unique;

import java.util.Map;

public class RuleSetActivity extends AppCompatActivity {

	private RuleSet set;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rule_set);

		Bundle extras = getIntent().getExtras();
		String setAddress = null;
		if (extras != null) {
			setAddress = extras.getString("ruleSet", null);
		}
		if (setAddress == null) {
			set = new RuleSet(getApplicationContext());
			// When the "ruleSet" preferences hold exactly one entry here, this is the only set, so
			// its address is stored as the current one; with more sets the current choice is left
			// alone.
			if (getApplicationContext().getSharedPreferences("ruleSet", Context.MODE_PRIVATE).getAll().size() == 1) {
				Unique.set(getApplicationContext(), "ruleSet", set.getMemoryAddress());
			}
		}
		else {
			set = new RuleSet(getApplicationContext(), setAddress);
		}

		ImageView ruleBack = findViewById(R.id.rulImaBac2);
		ruleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		ImageView ruleDelete = findViewById(R.id.rulImaDel2);
		// The entries are read once, when the screen opens. Deleting is offered only with more
		// than one entry, so after this set's entry is dropped from the snapshot at least one
		// other remains for iterator().next(); with a single set the icon is hidden and the last
		// set cannot be removed here.
		final Map<String, ?> allEntries = getApplicationContext().getSharedPreferences("ruleSet", Context.MODE_PRIVATE).getAll();
		if (allEntries.size() > 1) {
			ruleDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// If the set being deleted is the current one, the selection moves to the
					// first other entry of the snapshot before the set is removed.
					if (Unique.get(getApplicationContext(), "ruleSet").equals(set.getMemoryAddress())) {
						allEntries.remove(set.getMemoryAddress());
						Map.Entry<String, ?> firstEntry = allEntries.entrySet().iterator().next();
						Unique.set(getApplicationContext(), "ruleSet", firstEntry.getValue().toString());
					}
					set.delete();
					finish();
				}
			});
		}

		else {
			ruleDelete.setVisibility(View.GONE);
		}

		EditText ruleName = findViewById(R.id.rulEdiNam);
		ruleName.setText(set.getName());
		ruleName.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				set.setName(charSequence.toString());
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});

		EditText ruleDescription = findViewById(R.id.rulEdiDes);
		ruleDescription.setText(set.getDescription());
		ruleDescription.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				set.setDescription(charSequence.toString());
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});

		setRuleList();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only picker results are handled, and a missing "value" reaches setRule as -1. Example:
		// choosing rule X for slot 3 calls setRule(3, X) and then redraws the list.
		if (requestCode == Unique.REQUEST_CODE_RESULT && data != null) {
			Bundle extras = data.getExtras();
			if (extras != null) {
				set.setRule(extras.getInt("value", -1), extras.getString("memoryAddress", null));
				setRuleList();
			}
		}
	}

	private void setRuleList() {
		ListView ruleRules = findViewById(R.id.rulLisRul);
		// A new adapter with symbols on is built on every call, so the list shows the set's
		// current rules after a replacement.
		RuleAdapter ruleAdapter = new RuleAdapter(this, set.getRules(), true);
		ruleRules.setAdapter(ruleAdapter);
	}
}
