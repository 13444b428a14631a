/*
 * Lists every rule set in the "ruleSet" preferences, using each entry's value as a set address,
 * and lets the user open a set or add one. Both routes start RuleSetActivity with
 * REQUEST_CODE_REFRESH, and any return with that code rebuilds the list from the preferences, so
 * additions, renames and deletions appear.
 */
package com.norravik.kingscup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.norravik.kingscup.adapter.RuleSetAdapter;
import com.norravik.kingscup.classes.RuleSet;
import com.norravik.kingscup.classes.Unique;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RuleSetsActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rule_sets);

		ImageView ruleBack = findViewById(R.id.rulImaBac);
		ruleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		ImageView ruleAdd = findViewById(R.id.rulImaAdd);
		ruleAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// No "ruleSet" extra is passed, so RuleSetActivity builds a set from the context
				// alone.
				Intent intent = new Intent(RuleSetsActivity.this, RuleSetActivity.class);
				startActivityForResult(intent, Unique.REQUEST_CODE_REFRESH);
			}
		});

		setRuleSetList();
	}

	private void setRuleSetList() {
		ListView ruleSets = findViewById(R.id.rulLisSet);
		Map<String, ?> allEntries = getApplicationContext().getSharedPreferences("ruleSet", Context.MODE_PRIVATE).getAll();
		List<RuleSet> sets = new ArrayList<>();
		// Rows follow the iteration order of the map returned by getAll(), not any stored order.
		for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
			RuleSet set = new RuleSet(getApplicationContext(), entry.getValue().toString());
			sets.add(set);
		}
		RuleSetAdapter setAdapter = new RuleSetAdapter(this, sets);
		ruleSets.setAdapter(setAdapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is not checked, so backing out also reloads the list.
		if (requestCode == Unique.REQUEST_CODE_REFRESH) {
			setRuleSetList();
		}
	}
}
