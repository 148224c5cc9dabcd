import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Build step, run through MicroEmulator: builds the table with BallGameScreen's own constructor
 * and saves every registered entry to the archive that GameScreen's loader reads.
 */
public class TableWriter extends Pinball implements Runnable {
	static final String ARCHIVE = "target/classes/data/Snowboard/table.bin";
	static {
		// Runs before the loader starts: a stale archive would load into the same static lists.
		new File(ARCHIVE).delete();
	}
	ObjectList loaderRegistry;

	/** The canvas is not shown: without an archive the loader has no menu to paint. */
	public void startApp() {
		loaderRegistry = ResourceEntry.registry;
		new Thread(this).start();
	}

	public void run() {
		try {
			// The loader clears the registry once it has finished.
			while (ResourceEntry.registry == loaderRegistry) Thread.sleep(50);
			new ResourceEntry(new BallGameScreen(canvas));
			OutputStream out = new FileOutputStream(ARCHIVE);
			ResourceStore.saveEntries(out);
			out.close();
		}
		catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
		notifyDestroyed();
	}
}
