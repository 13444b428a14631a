/*
 * Lists every rule in the "rule" preferences, using each entry's value as the rule address, and
 * opens RuleActivity to add a rule. The list is built with symbols off, so RuleAdapter's edit icon
 * opens RuleActivity on that rule. When this screen was started with a "value" extra, tapping a
 * row instead returns that rule to the caller.
 */
package com.norravik.kingscup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.norravik.kingscup.adapter.RuleAdapter;
import com.norravik.kingscup.classes.Rule;
import com.norravik.kingscup.classes.Unique;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RulesActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rules);

		ImageView ruleBack = findViewById(R.id.rulImaBac3);
		ruleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		ImageView ruleAdd = findViewById(R.id.rulImaAdd2);
		ruleAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Without a "rule" extra, RuleActivity uses its context-only constructor.
				Intent intent = new Intent(RulesActivity.this, RuleActivity.class);
				startActivityForResult(intent, Unique.REQUEST_CODE_REFRESH);
			}
		});

		setRuleList();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any return with REQUEST_CODE_REFRESH reloads from the preferences, whatever the result
		// code, so edits and deletions made in RuleActivity appear.
		if (requestCode == Unique.REQUEST_CODE_REFRESH) {
			setRuleList();
		}
	}

	private void setRuleList() {
		ListView ruleRules = findViewById(R.id.rulLisRul2);
		Map<String, ?> allEntries = getApplicationContext().getSharedPreferences("rule", Context.MODE_PRIVATE).getAll();
		List<Rule> rules = new ArrayList<>();
		for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
			Rule rule = new Rule(getApplicationContext(), entry.getValue().toString());
			rules.add(rule);
		}
		RuleAdapter ruleAdapter = new RuleAdapter(this, rules, false);
		ruleRules.setAdapter(ruleAdapter);
	}
}
