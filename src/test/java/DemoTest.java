/*
 * Starts a game, leaves it idle until it turns to demo mode, then follows the demo's messages to
 * the MIDlet's exit and checks that the record store holds one record.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 19: the demo ends after its time on the table, saves and quits. */
public class DemoTest {
	@Test
	public void demoTimeoutRunsItsMessagesAndQuits() throws Throwable {
		Emulator.start();
		Emulator.run(Demo.class);
		assertFalse(Emulator.running());
		assertEquals(1, MIDletBridge.getRecordStoreManager().openRecordStore(GameConfig.STORE_NAME, false).getNumRecords());
	}

	public static class Demo extends Step {
		public void run() {
			newGame();
			int count = 0;
			while (!game.demoMode) {
				frames(1);
				count++;
			}
			// Demo mode must not begin until more than 8900 idle frames have passed.
			assertTrue(count > 8900);
			framesUntilShown("DEMO Timeout");
			press(GameConfig.soft3Code);
			assertFalse(game.paused);
			framesUntilShown("visit us at www.studio.example");
			frames(300);
		}
	}
}
