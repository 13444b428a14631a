package com.norravik.kingscup.classes;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A named set of rules, one for each card rank. Slots 0 to 11 are stored with the set; slot 12 is
 * the king rule, the same for every set. Each set is registered in the "ruleSet" store under its
 * memory address, and its data is kept in the "ruleSetData" store under keys that begin with it.
 */
public class RuleSet {

	static final int KING = 12;

	private Context context;

	private String memoryAddress;

	private SharedPreferences data;

	public RuleSet(Context context) {
		this(context, UUID.randomUUID().toString());
		context.getSharedPreferences("ruleSet", Context.MODE_PRIVATE).edit().putString(memoryAddress, memoryAddress).apply();
	}

	public RuleSet(Context context, String memoryAddress) {
		this.context = context;
		this.memoryAddress = memoryAddress;
		this.data = context.getSharedPreferences("ruleSetData", Context.MODE_PRIVATE);
	}

	public String getMemoryAddress() {
		return memoryAddress;
	}

	public String getName() {
		return data.getString(memoryAddress + ".name", null);
	}

	public void setName(String name) {
		data.edit().putString(memoryAddress + ".name", name).apply();
	}

	public String getDescription() {
		return data.getString(memoryAddress + ".description", null);
	}

	public void setDescription(String description) {
		data.edit().putString(memoryAddress + ".description", description).apply();
	}

	public void setRule(int slot, String ruleAddress) {
		data.edit().putString(memoryAddress + ".rule" + slot, ruleAddress).apply();
	}

	/**
	 * An empty slot gives an unstored rule.
	 */
	public Rule getRule(int slot) {
		if (slot == KING) return new Rule(context, Unique.get(context, "ruleKing"));
		return new Rule(context, data.getString(memoryAddress + ".rule" + slot, null));
	}

	/**
	 * The rules in slot order, the king last.
	 */
	public List<Rule> getRules() {
		List<Rule> rules = new ArrayList<>();
		for (int slot = 0; slot <= KING; slot++) {
			rules.add(getRule(slot));
		}
		return rules;
	}

	public void delete() {
		context.getSharedPreferences("ruleSet", Context.MODE_PRIVATE).edit().remove(memoryAddress).apply();
		SharedPreferences.Editor editor = data.edit().remove(memoryAddress + ".name").remove(memoryAddress + ".description");
		for (int slot = 0; slot < KING; slot++) {
			editor.remove(memoryAddress + ".rule" + slot);
		}
		editor.apply();
	}
}
