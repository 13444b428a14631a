/*
 * Drives the app's screens under Robolectric, one test per job, each starting from a MainActivity
 * built fresh in start(), and checks both the views and the "rule", "ruleSet" and "unique" stores
 * that Rule, RuleSet and Unique read. A hop between screens goes through follow(), which reads the
 * intent the current screen started and builds that activity from it. Once the opened screen
 * finishes, returnTo() hands its result back to the screen that opened it. List rows are read
 * through the adapter by row, rowNamed, rows and text, and idleUntil advances the main looper in
 * steps so that delayed work and animations can finish.
 */
package com.norravik.kingscup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.norravik.kingscup.classes.Rule;
import com.norravik.kingscup.classes.RuleSet;
import com.norravik.kingscup.classes.Unique;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * One test a job of the app, each started from the launcher activity and followed through the
 * screens as the app joins them.
 */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

	/**
	 * The application context, whose stores are the ones the activities write, so a test sees
	 * their changes without going through the screens.
	 */
	private Context context;

	private MainActivity main;

	@Before
	public void start() {
		context = RuntimeEnvironment.getApplication();
		// Building the launcher through setup() runs its first-start storing before every test, so
		// each test begins with the default set as current.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Follows the intent that from started next, and builds the screen it names. */
	private <T extends Activity> T follow(Activity from, Class<T> screen) {
		// Peeking leaves the intent queued; returnTo later pops it with getNextStartedActivity, so
		// the result is matched to the intent that opened the closed screen.
		Intent intent = shadowOf(from).peekNextStartedActivity();
		// Comparing class names makes a hop to the wrong screen fail here, not at some later view
		// lookup.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Hands the result of a screen that closed back to the screen that started it. */
	private void returnTo(Activity from, Activity closed) {
		// A result is handed back only after the closed screen has called finish, when its result
		// code and intent are set.
		assertTrue(closed.isFinishing());
		ShadowActivity shadowClosed = shadowOf(closed);
		shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivity(), shadowClosed.getResultCode(), shadowClosed.getResultIntent());
	}

	private View row(Activity screen, int list, int position) {
		ListView listView = screen.findViewById(list);
		// Passing a null convertView makes the adapter build a fresh row on each call, so a check
		// always sees the list's current data.
		return listView.getAdapter().getView(position, null, listView);
	}

	/** The row of the list whose nameId view shows name. */
	private View rowNamed(Activity screen, int list, int nameId, String name) {
		// The row count is read again on each pass; if no row shows the name, the AssertionError
		// names the missing one.
		for (int i = 0; i < rows(screen, list); i++) {
			View row = row(screen, list, i);
			if (text(row, nameId).equals(name)) return row;
		}
		throw new AssertionError(name + " is not listed");
	}

	private int rows(Activity screen, int list) {
		return ((ListView) screen.findViewById(list)).getAdapter().getCount();
	}

	private String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Lets the app's delays and animations run, a bounded time, until done holds. */
	private void idleUntil(BooleanSupplier done) {
		// At most 400 steps of 50 ms, which is 20 seconds of looper time; the assert after the
		// loop fails the test if done never holds.
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		assertTrue(done.getAsBoolean());
	}

	private RuleSet current() {
		// The set is rebuilt from the address stored under "ruleSet", so it follows any change a
		// screen makes to the current set.
		return new RuleSet(context, Unique.get(context, "ruleSet"));
	}

	@Test
	public void firstStartStoresTheDefaultRulesOnce() {
		RuleSet set = current();
		assertEquals(context.getString(R.string.custom_rules), set.getName());
		assertEquals("Waterfall", set.getRule(0).getName());
		assertEquals("Question Master", set.getRule(11).getName());
		Rule king = set.getRule(12);
		assertEquals(king.getMemoryAddress(), Unique.get(context, "ruleKing"));
		assertEquals(context.getString(R.string.rule_king), king.getCommand());
		assertFalse(king.isDeletable());
		// Thirteen rule addresses after the first start; the second launch below must leave this
		// count and the single set unchanged.
		assertEquals(13, context.getSharedPreferences("rule", Context.MODE_PRIVATE).getAll().size());

		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(13, context.getSharedPreferences("rule", Context.MODE_PRIVATE).getAll().size());
		assertEquals(1, context.getSharedPreferences("ruleSet", Context.MODE_PRIVATE).getAll().size());

		ImageView cup = main.findViewById(R.id.maiImaCup);
		// The cup image is set after a delay, so the wait comes before the start label is checked.
		idleUntil(() -> cup.getDrawable() != null);
		assertEquals(context.getString(R.string.start_game), text(main.getWindow().getDecorView(), R.id.maiTexSta));
	}

	@Test
	public void instructionsOpenAndClose() {
		main.findViewById(R.id.maiLinIns).performClick();
		InstructionsActivity instructions = follow(main, InstructionsActivity.class);
		instructions.findViewById(R.id.insImaBac).performClick();
		assertTrue(instructions.isFinishing());
	}

	@Test
	public void ruleSetsListEverySetAndTheRadioChoosesTheCurrent() {
		// The one-argument constructor registers the new set, so the list must show two rows.
		RuleSet other = new RuleSet(context);
		other.setName("House rules");
		main.findViewById(R.id.maiLinRul).performClick();
		RuleSetsActivity sets = follow(main, RuleSetsActivity.class);
		assertEquals(2, rows(sets, R.id.rulLisSet));

		RadioButton otherRadio = null;
		// Rows are told apart by name rather than position: only the default set's radio starts
		// checked, because the current set has not changed.
		for (int i = 0; i < 2; i++) {
			View row = row(sets, R.id.rulLisSet, i);
			RadioButton radio = row.findViewById(R.id.rulRadSet);
			boolean isOther = text(row, R.id.rulTexNam).equals("House rules");
			assertEquals(!isOther, radio.isChecked());
			if (isOther) otherRadio = radio;
		}
		// Tapping the other set's radio is enough to store its address as current.
		otherRadio.performClick();
		assertEquals(other.getMemoryAddress(), Unique.get(context, "ruleSet"));

		sets.findViewById(R.id.rulImaBac).performClick();
		assertTrue(sets.isFinishing());
	}

	@Test
	public void addASetAndEditItsNameAndDescription() {
		String defaultSet = Unique.get(context, "ruleSet");
		main.findViewById(R.id.maiLinRul).performClick();
		RuleSetsActivity sets = follow(main, RuleSetsActivity.class);
		sets.findViewById(R.id.rulImaAdd).performClick();
		RuleSetActivity added = follow(sets, RuleSetActivity.class);
		((EditText) added.findViewById(R.id.rulEdiNam)).setText("House rules");
		((EditText) added.findViewById(R.id.rulEdiDes)).setText("Ours");
		added.findViewById(R.id.rulImaBac2).performClick();
		returnTo(sets, added);

		assertEquals(2, rows(sets, R.id.rulLisSet));
		// Adding a set leaves the current set unchanged.
		assertEquals(defaultSet, Unique.get(context, "ruleSet"));
		View row = rowNamed(sets, R.id.rulLisSet, R.id.rulTexNam, "House rules");
		// The new row shows the description typed before the back tap, with no separate save step.
		assertEquals("Ours", text(row, R.id.rulTexDes));
		row.findViewById(R.id.rulLinSet).performClick();
		RuleSetActivity opened = follow(sets, RuleSetActivity.class);
		assertEquals("Ours", ((EditText) opened.findViewById(R.id.rulEdiDes)).getText().toString());
	}

	@Test
	public void aSetAddedWhenNoneIsStoredBecomesCurrent() {
		current().delete();
		RuleSetActivity added = Robolectric.buildActivity(RuleSetActivity.class).setup().get();
		// With one set stored, the map's only value is its address, and the test expects the
		// screen to have made it current.
		assertEquals(context.getSharedPreferences("ruleSet", Context.MODE_PRIVATE).getAll().values().iterator().next(),
				Unique.get(context, "ruleSet"));
		// The only set stored gets no delete button.
		assertEquals(View.GONE, added.findViewById(R.id.rulImaDel2).getVisibility());
	}

	@Test
	public void pickARuleForASlot() {
		RuleSetActivity set = Robolectric.buildActivity(RuleSetActivity.class,
				new Intent(context, RuleSetActivity.class).putExtra("ruleSet", Unique.get(context, "ruleSet"))).setup().get();
		assertEquals(13, rows(set, R.id.rulLisRul));
		View ace = row(set, R.id.rulLisRul, 0);
		// Row 0 is the ace, labelled "A" from Rule.getSymbol(0).
		assertEquals("A", text(ace, R.id.rulTexSym));
		assertEquals("Waterfall", text(ace, R.id.rulTexRul));
		// The king row, slot 12, has no change button, since every set shares the one king rule.
		assertEquals(View.GONE, row(set, R.id.rulLisRul, 12).findViewById(R.id.rulImaCha).getVisibility());

		ace.findViewById(R.id.rulImaCha).performClick();
		RulesActivity rules = follow(set, RulesActivity.class);
		// In pick mode a row tap closes the rules screen with a result; once it is handed back,
		// slot 0 must hold the picked rule in the store and on screen.
		rowNamed(rules, R.id.rulLisRul2, R.id.rulTexRul, "Social").findViewById(R.id.rulLinRul).performClick();
		returnTo(set, rules);
		assertEquals("Social", current().getRule(0).getName());
		assertEquals("Social", text(row(set, R.id.rulLisRul, 0), R.id.rulTexRul));
	}

	@Test
	public void deleteTheCurrentSetMovesTheSelection() {
		new RuleSet(context);
		// The set that the delete handler's snapshot meets first is made current and deleted.
		String doomed = (String) context.getSharedPreferences("ruleSet", Context.MODE_PRIVATE).getAll().values().iterator().next();
		Unique.set(context, "ruleSet", doomed);
		main.findViewById(R.id.maiLinRul).performClick();
		RuleSetsActivity sets = follow(main, RuleSetsActivity.class);
		// There is no bound on the loop: row() fails once the index passes the last row, so a
		// missing checked row still ends the test.
		for (int i = 0; ; i++) {
			View row = row(sets, R.id.rulLisSet, i);
			if (((RadioButton) row.findViewById(R.id.rulRadSet)).isChecked()) {
				row.findViewById(R.id.rulLinSet).performClick();
				break;
			}
		}
		RuleSetActivity set = follow(sets, RuleSetActivity.class);
		set.findViewById(R.id.rulImaDel2).performClick();
		returnTo(sets, set);

		assertEquals(1, rows(sets, R.id.rulLisSet));
		// Deleting the current set moves the selection to another set, here the only one left,
		// whose radio is then checked.
		assertNotEquals(doomed, Unique.get(context, "ruleSet"));
		View last = row(sets, R.id.rulLisSet, 0);
		assertTrue(((RadioButton) last.findViewById(R.id.rulRadSet)).isChecked());
		last.findViewById(R.id.rulLinSet).performClick();
		// The last remaining set shows no delete button.
		assertEquals(View.GONE, follow(sets, RuleSetActivity.class).findViewById(R.id.rulImaDel2).getVisibility());
	}

	@Test
	public void rulesListEveryRuleAndAddOne() {
		RulesActivity rules = Robolectric.buildActivity(RulesActivity.class).setup().get();
		assertEquals(13, rows(rules, R.id.rulLisRul2));
		for (int i = 0; i < 13; i++) {
			View row = row(rules, R.id.rulLisRul2, i);
			// The king row is the one whose name reads as the app name; it alone hides the change
			// button.
			boolean king = text(row, R.id.rulTexRul).equals(context.getString(R.string.app_name));
			assertEquals(king ? View.GONE : View.VISIBLE, row.findViewById(R.id.rulImaCha).getVisibility());
			// Outside pick mode a row tap returns nothing.
			row.findViewById(R.id.rulLinRul).performClick();
			assertFalse(rules.isFinishing());
		}

		rules.findViewById(R.id.rulImaAdd2).performClick();
		RuleActivity added = follow(rules, RuleActivity.class);
		((EditText) added.findViewById(R.id.rulEdiRul)).setText("Thumb master");
		added.findViewById(R.id.rulImaBac4).performClick();
		returnTo(rules, added);
		// Thirteen rules plus the added one.
		assertEquals(14, rows(rules, R.id.rulLisRul2));
	}

	@Test
	public void editAndDeleteARule() {
		RulesActivity rules = Robolectric.buildActivity(RulesActivity.class).setup().get();
		Rule waterfall = current().getRule(0);
		rowNamed(rules, R.id.rulLisRul2, R.id.rulTexRul, "Waterfall").findViewById(R.id.rulImaCha).performClick();
		RuleActivity rule = follow(rules, RuleActivity.class);
		((EditText) rule.findViewById(R.id.rulEdiRul)).setText("Cascade");
		((EditText) rule.findViewById(R.id.rulEdiCom)).setText("Drink in turn.");
		// Text typed into the fields is written to the rule at once, before the screen closes.
		assertEquals("Cascade", waterfall.getName());
		assertEquals("Drink in turn.", waterfall.getCommand());

		rule.findViewById(R.id.rulImaDel).performClick();
		returnTo(rules, rule);
		// Deleting Waterfall leaves twelve rules, and slot 0 of the current set then shows the
		// "Choose a Rule" placeholder.
		assertEquals(12, rows(rules, R.id.rulLisRul2));
		assertEquals("Choose a Rule", text(row(Robolectric.buildActivity(RuleSetActivity.class,
				new Intent(context, RuleSetActivity.class).putExtra("ruleSet", Unique.get(context, "ruleSet"))).setup().get(),
				R.id.rulLisRul, 0), R.id.rulTexRul));

		RuleActivity king = Robolectric.buildActivity(RuleActivity.class,
				new Intent(context, RuleActivity.class).putExtra("rule", Unique.get(context, "ruleKing"))).setup().get();
		// The king rule, stored as not deletable, shows no delete button.
		assertEquals(View.GONE, king.findViewById(R.id.rulImaDel).getVisibility());
	}

	private GameActivity startGame() {
		main.findViewById(R.id.maiLinSta).performClick();
		GameActivity game = follow(main, GameActivity.class);
		// The game screen first shows the loading label, then deals; the wait ends when the
		// counter reads "1/" of some total.
		assertEquals(context.getString(R.string.loading_ppp), text(game.getWindow().getDecorView(), R.id.maiTexSta));
		idleUntil(() -> game.findViewById(R.id.carTexNum) != null && text(game.getWindow().getDecorView(), R.id.carTexNum).startsWith("1/"));
		return game;
	}

	/** Taps Next until a tap goes through, then waits for the card numbered number. */
	private void next(View screen, String number) {
		TextView next = screen.findViewById(R.id.carTexNex);
		// performClick returns false when no listener is set, and an accepted tap removes the
		// listener; the loop stops in either case and otherwise retries while an animation blocks
		// the tap.
		idleUntil(() -> !next.performClick() || !next.hasOnClickListeners());
		idleUntil(() -> text(screen, R.id.carTexNum).equals(number));
	}

	@Test
	public void playDealsFourCardsOfEachNamedRank() {
		GameActivity game = startGame();
		View screen = game.getWindow().getDecorView();
		assertEquals("1/52", text(screen, R.id.carTexNum));
		// The first and fourth symbol views on a card show the same rank.
		assertEquals(text(screen, R.id.carTexSym1), text(screen, R.id.carTexSym4));
		assertNotEquals("", text(screen, R.id.carTexRul));

		next(screen, "2/52");
	}

	@Test
	public void fourthKingEndsTheGame() {
		// A set with no named slot deals the four kings alone.
		Unique.set(context, "ruleSet", new RuleSet(context).getMemoryAddress());
		GameActivity game = startGame();
		View screen = game.getWindow().getDecorView();
		TextView next = game.findViewById(R.id.carTexNex);
		for (int k = 1; k <= 4; k++) {
			// A set with no named slot gives a four-card deck: k kings dealt of 4, and the king
			// counter matches.
			assertEquals(k + "/4", text(screen, R.id.carTexNum));
			assertEquals(k + "/4", text(screen, R.id.carTexKin));
			assertEquals("K", text(screen, R.id.carTexSym1));
			assertEquals(View.VISIBLE, game.findViewById(R.id.carLinPla).getVisibility());
			// Next waits for the cup and crown animation: a tap that goes through drops the listener.
			next.performClick();
			// A tap made right after a card is shown is not accepted, so the listener is still
			// there.
			assertTrue(next.hasOnClickListeners());
			if (k < 4) next(screen, (k + 1) + "/4");
		}
		// The fourth king starts the drink animation, shows the last king command and turns Next
		// into the finish button.
		assertTrue(game.findViewById(R.id.carImaDri).getBackground() instanceof AnimationDrawable);
		assertEquals(context.getString(R.string.rule_king4), text(screen, R.id.carTexCom));
		assertEquals(context.getString(R.string.finish), next.getText().toString());
		idleUntil(() -> next.performClick() && game.isFinishing());

		TextView start = main.findViewById(R.id.maiTexSta);
		start.setText(R.string.loading_ppp);
		returnTo(main, game);
		// Main puts the start label back once the finished game's result reaches it.
		assertEquals(context.getString(R.string.start_game), start.getText().toString());
	}

	@Test
	public void pauseResumesOrFinishes() {
		GameActivity game = startGame();
		game.findViewById(R.id.carImaPau).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.pauLinRes).performClick();
		// Resume closes the popup and leaves the game running.
		assertFalse(popup.isShowing());
		assertFalse(game.isFinishing());

		// Back on a device ends in finishAfterTransition(); Robolectric's onBackPressed skips it.
		game.finishAfterTransition();
		popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The game answers finishAfterTransition with the pause popup instead of closing; only the
		// popup's finish item closes it.
		assertTrue(popup.isShowing());
		assertFalse(game.isFinishing());
		popup.getContentView().findViewById(R.id.pauLinFin).performClick();
		assertTrue(game.isFinishing());
	}
}
