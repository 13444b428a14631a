package com.norravik.kingscup.classes;

import android.content.Context;
import android.content.SharedPreferences;

import com.norravik.kingscup.R;

import java.util.UUID;

/**
 * A rule with a name and a command. Each rule is registered in the "rule" store under its memory
 * address, and its data is kept in the "ruleData" store under keys that begin with that address.
 * A rule without an address, or a deleted one, reads as unstored: no name, no command, deletable.
 */
public class Rule {

	private static final String[] SYMBOLS = {"A", "2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K"};

	private Context context;

	private String memoryAddress;

	private SharedPreferences data;

	public Rule(Context context) {
		this(context, UUID.randomUUID().toString());
		context.getSharedPreferences("rule", Context.MODE_PRIVATE).edit().putString(memoryAddress, memoryAddress).apply();
	}

	public Rule(Context context, String memoryAddress) {
		this.context = context;
		this.memoryAddress = memoryAddress;
		this.data = context.getSharedPreferences("ruleData", Context.MODE_PRIVATE);
	}

	/**
	 * Card 0 to 12 is A, 2 to 10, J, Q and K.
	 */
	public static String getSymbol(int card) {
		return SYMBOLS[card];
	}

	/**
	 * A colour resource id: the king has its own, the other ranks alternate red and black.
	 */
	public static int getColor(int card) {
		if (card == RuleSet.KING) return R.color.king;
		return card % 2 == 0 ? R.color.red : R.color.black;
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

	public String getCommand() {
		return data.getString(memoryAddress + ".command", null);
	}

	public void setCommand(String command) {
		data.edit().putString(memoryAddress + ".command", command).apply();
	}

	public boolean isDeletable() {
		return data.getBoolean(memoryAddress + ".deletable", true);
	}

	public void setDeletable(boolean deletable) {
		data.edit().putBoolean(memoryAddress + ".deletable", deletable).apply();
	}

	public void delete() {
		context.getSharedPreferences("rule", Context.MODE_PRIVATE).edit().remove(memoryAddress).apply();
		data.edit().remove(memoryAddress + ".name").remove(memoryAddress + ".command").remove(memoryAddress + ".deletable").apply();
	}
}
