/*
 * Draws one row per Rule and inflates a fresh row on each getView call instead of reusing
 * convertView. The same adapter serves two screens. With showSymbols true, each row is a numbered
 * slot of a rule set showing a symbol and color for its position, and its edit icon opens
 * RulesActivity as a picker. With it false, the edit icon opens RuleActivity on that rule. Tapping
 * a row does something only when the hosting activity was itself started as a picker.
 */
package com.norravik.kingscup.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.norravik.kingscup.R;
import com.norravik.kingscup.RuleActivity;
import com.norravik.kingscup.RulesActivity;
import com.norravik.kingscup.classes.Rule;
import com.norravik.kingscup.classes.Unique;

import java.util.List;

public class RuleAdapter extends ArrayAdapter<Rule> {

	private Activity context;

	private List<Rule> rules;

	private boolean showSymbols;

	public RuleAdapter(@NonNull Activity context, List<Rule> rules, boolean showSymbols) {
		super(context.getApplicationContext(), 0, rules);
		this.context = context;
		this.rules = rules;
		this.showSymbols = showSymbols;
	}

	@NonNull
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final Rule rule = rules.get(position);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		@SuppressLint("ViewHolder")
		View rowView = inflater.inflate(R.layout.adapter_rules, parent, false);

		LinearLayout ruleLinearLayout = rowView.findViewById(R.id.rulLinRul);
		ruleLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = context.getIntent();
				Bundle extras = intent.getExtras();
				// -1 marks "not a picker", so slot 0 still counts. The result carries the received
				// slot position and the tapped rule's address back to the caller, which for
				// RuleSetActivity feeds setRule.
				if (extras != null && extras.getInt("value", -1) != -1) {
					intent = new Intent();
					intent.putExtra("value", extras.getInt("value"));
					intent.putExtra("memoryAddress", rule.getMemoryAddress());
					context.setResult(Activity.RESULT_OK, intent);
					context.finish();
				}
			}
		});

		TextView ruleName = rowView.findViewById(R.id.rulTexRul);
		// A null name or command shows placeholder text instead of an empty row.
		ruleName.setText(rule.getName() != null ? rule.getName() : "Choose a Rule");

		TextView ruleCommand = rowView.findViewById(R.id.rulTexCom);
		ruleCommand.setText(rule.getCommand() != null ? rule.getCommand() : "No Rule selected");

		ImageView ruleChange = rowView.findViewById(R.id.rulImaCha);
		// Rules that are not deletable get no edit icon in either mode.
		if (rule.isDeletable()) {
			ruleChange.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (showSymbols) {
						// The slot position travels as "value" so that RulesActivity can return it
						// together with the chosen rule.
						context.startActivityForResult(new Intent(context, RulesActivity.class).putExtra("value", position), Unique.REQUEST_CODE_RESULT);
					} else {
						context.startActivityForResult(new Intent(context, RuleActivity.class).putExtra("rule", rule.getMemoryAddress()), Unique.REQUEST_CODE_REFRESH);
					}
				}
			});
		}
		else {
			ruleChange.setVisibility(View.GONE);
		}

		TextView ruleSymbol = rowView.findViewById(R.id.rulTexSym);
		if (showSymbols) {
			ruleSymbol.setVisibility(View.VISIBLE);
			ruleSymbol.setText(Rule.getSymbol(position));
			ruleSymbol.setBackgroundColor(context.getResources().getColor(Rule.getColor(position)));
		}

		return rowView;
	}
}
