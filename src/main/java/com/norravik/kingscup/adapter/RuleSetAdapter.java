/*
 * Draws one row per RuleSet with its name, its description and a radio button marking the current
 * set. Tapping the row opens RuleSetActivity for that set with REQUEST_CODE_REFRESH, so the host
 * list reloads afterwards. Tapping the radio button stores that set's address through Unique under
 * "ruleSet" and redraws every row.
 */
package com.norravik.kingscup.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.norravik.kingscup.R;
import com.norravik.kingscup.RuleSetActivity;
import com.norravik.kingscup.classes.RuleSet;
import com.norravik.kingscup.classes.Unique;

import java.util.List;

public class RuleSetAdapter extends ArrayAdapter<RuleSet> {

	private Activity context;

	private List<RuleSet> sets;

	public RuleSetAdapter(@NonNull Activity context, List<RuleSet> sets) {
		super(context.getApplicationContext(), 0, sets);
		this.context = context;
		this.sets = sets;
	}

	@NonNull
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final RuleSet set = sets.get(position);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		@SuppressLint("ViewHolder")
		View rowView = inflater.inflate(R.layout.adapter_rule_sets, parent, false);

		TextView setName = rowView.findViewById(R.id.rulTexNam);
		setName.setText(set.getName());

		TextView setDescription = rowView.findViewById(R.id.rulTexDes);
		setDescription.setText(set.getDescription());

		LinearLayout setLinearLayout = rowView.findViewById(R.id.rulLinSet);
		setLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				context.startActivityForResult(new Intent(context, RuleSetActivity.class).putExtra("ruleSet", set.getMemoryAddress()), Unique.REQUEST_CODE_REFRESH);
			}
		});

		RadioButton setRadioButton = rowView.findViewById(R.id.rulRadSet);
		setRadioButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Unique.set(context, "ruleSet", set.getMemoryAddress());
				// The redraw is what updates the other buttons: each row is inflated anew, and
				// toggle() is called only in the row whose address matches the stored one.
				// Example: with sets A and B and A current, tapping B stores B, and the redraw
				// toggles B alone.
				notifyDataSetChanged();
			}
		});

		if (set.getMemoryAddress().equals(Unique.get(context, "ruleSet"))) {
			setRadioButton.toggle();
		}

		return rowView;
	}
}
