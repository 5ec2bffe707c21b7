/*
 * Builds the app's shared state at start: commands, screens, caches, settings, the saved version
 * record and the profile. It then starts either a setup task, when settings mark first setup, or a
 * Link task loading the index page into the main screen, and points returnDisplay at that task's
 * screen. Any exception is passed to TaskUtil.handleError with a storage-full or a generic
 * message.
 */
package com.zalvodor.app.nav;

import javax.microedition.lcdui.Command;
import javax.microedition.rms.RecordStoreFullException;

import com.zalvodor.config.ProfileLoader;
import com.zalvodor.config.Settings;
import com.zalvodor.app.ClientMidlet;
import com.zalvodor.app.ComponentFactory;
import com.zalvodor.element.ImageCache;
import com.zalvodor.http.CacheLimits;
import com.zalvodor.settings.Link;
import com.zalvodor.app.nav.page.SetupTask;
import com.zalvodor.res.ResourceHelper;
import com.zalvodor.app.ui.AlertState;
import com.zalvodor.app.ui.DisplayState;
import com.zalvodor.app.ui.ListCanvas;
import com.zalvodor.ui.menu.MenuCanvas;
import com.zalvodor.ui.menu.ViewHelper;
import com.zalvodor.moodle.MoodleStartup;

public class StartupTask extends DisplayTask {

	public StartupTask() {
		progressEnabled = false;
	}

	protected void execute() {
		ClientMidlet st = ClientMidlet.instance;

		ComponentFactory.app = st;
		CacheLimits.app = st;

		try {

			// Sized by language count here, then resized by URL count once a server entry may have
			// replaced the first URL.
			st.labels = new String[st.languages.length];

			TaskUtil.showProgress(this, null, ResourceHelper.loadString(ResourceHelper.MSG_LOADING), 0);

			st.alerts = new AlertState();

			// load the language
			CacheLimits.language = new String(ResourceHelper.loadBytes("/language"));

			progressView.setIcon(ResourceHelper.getCachedIcon(0));
			progressView.setProgress(0);

			st.backCommand = new Command(ResourceHelper.getCachedString(ResourceHelper.CMD_BACK), Command.BACK, 1);
			st.okCommand = new Command(ResourceHelper.getCachedString(ResourceHelper.CMD_OK), Command.OK, 1);
			st.cancelCommand = new Command(ResourceHelper.getCachedString(ResourceHelper.CMD_CANCEL), Command.CANCEL, 1);
			st.selectCommand = new Command(ResourceHelper.getCachedString(ResourceHelper.keyNameText), Command.OK, 1);
			st.homeCommand = new Command(ResourceHelper.getCachedString(ResourceHelper.CMD_HOME), Command.SCREEN, 2);
			st.exportCommand = new Command(ResourceHelper.getCachedString(ResourceHelper.CMD_EXPORT), Command.SCREEN, 3);
			st.closeCommand = new Command(ResourceHelper.getCachedString(ResourceHelper.CMD_EXIT), Command.EXIT, 4);

			progressView.setTitle(ResourceHelper.loadString(ResourceHelper.MSG_INIT));
			st.menu = new MenuCanvas();
			progressView.setProgress(0);

			// check server mapping list
			byte[] serv = ResourceHelper.loadBytes("/server");
			// Server data of five bytes or fewer is ignored, leaving the first URL as it was.
			if (serv != null && serv.length > 5) {
				st.urls[0] = new String(serv);
			}

			st.labels = new String[st.urls.length];

			st.mainScreen = new ListCanvas(false);
			st.nextScreen = new ListCanvas(true);

			ImageCache.init();
			progressView.setTitle(ResourceHelper.loadString(ResourceHelper.MSG_SETTINGS));
			progressView.setProgress(0);

			Settings.open();
			Settings.init();
			Settings.timestamps = new long[0];

			progressView.setProgress(0);

			// step calculation
			ItemNavigator.scrollStep = progressView.getHeight() / 10;

			// set global cache limit
			CacheLimits.imageCacheSize = Settings.getInt(5) * 1024;
			// Values below 5 are raised to 5 and stored back, so stringCacheSize is at least 5 *
			// 1024 = 5120; a stored 8 gives 8192.
			int cache = Settings.getInt(15);
			if (cache < 5) {
				cache = 5;
				Settings.setInt(15, cache);
			}
			CacheLimits.stringCacheSize = cache * 1024;
			progressView.setProgress(0);

			// check version
			int v = Settings.defaultValues[2];
			// A positive slot means a version was saved before; if it differs from the current one
			// the state becomes 2, and the current version overwrites it. Otherwise a new record
			// is stored; its id goes to setting 2 either way.
			if (v > 0) {
				// test for new version
				byte[] last = Settings.readBytes(v);
				if (last != null) {
					String vold = new String(last);
					if (vold.compareTo(st.version) != 0) {
						Settings.state = 2;
					}
				}
				Settings.writeBytes(v, st.version.getBytes());
			} else {
				v = Settings.storeBytes(st.version.getBytes());
			}
			Settings.setInt(2, v);

			// State 1 marks first setup: user data loads now, first-run setup runs before normal
			// startup, and a SetupTask follows instead of the index page.
			boolean isSetup = Settings.state == 1;
			if (isSetup) {
				ProfileLoader.loadUserData();
			}

			// load profile
			if (Settings.state > 0) {
				ProfileLoader.loadProfile();
			}
			ComponentFactory.timestamp = Settings.defaultValues[1] * 1024;

			// load view
			ViewHelper.initMenu();
			// A failure in these lookups is ignored so startup carries on; encoding falls back to
			// ISO-8859-1 when the property is absent.
			try {
				st.encoding = System.getProperty("microedition.encoding");
				if (st.encoding == null) {
					st.encoding = "ISO-8859-1";
				}
				st.platform = System.getProperty("microedition.platform");

				st.deviceKey = ProfileLoader.getDeviceKey(Settings.deviceId);

			} catch (Exception e) {
			}

			progressView.setStep(0);
			progressView.setProgress(0);
			if (isSetup) {
				MoodleStartup.setupFirstRun(st, progressView);
			}

			MoodleStartup.startup(st, progressView);

			DisplayState.configure(st.mainScreen.getWidth(), st.mainScreen.getHeight(), null);

			progressView.setTitle(ResourceHelper.loadString(ResourceHelper.MSG_READY));
			progressView.setProgress(0);
			Task nextTask = null;
			if (isSetup) {
				nextTask = new SetupTask(true);
				// setDisplay starts the chosen task on its own thread with the given screen as its
				// return display.
				nextTask.setDisplay(null);
				returnDisplay = ((SetupTask) nextTask).progressView;
			} else {
				// The index Link reuses this task's progress view, already marked shown.
				nextTask = new Link('y', "index.xml", false, null);
				((Link) nextTask).progressShown = true;
				((Link) nextTask).progressEnabled = false;
				((Link) nextTask).progressView = progressView;
				TaskUtil.setProgressText((Link) nextTask, ResourceHelper.loadString(ResourceHelper.MSG_INDEX));
				nextTask.setDisplay(st.mainScreen);
				returnDisplay = st.mainScreen;
			}

			if (Settings.state > 0) {
				if (isSetup) {
					Settings.setInt(10, 1);
				}

			}

		} catch (RecordStoreFullException e) {
			TaskUtil.handleError(this, ResourceHelper.loadString(ResourceHelper.MSG_ERROR_STORAGE), e);
		} catch (Exception e) {
			TaskUtil.handleError(this, ResourceHelper.loadString(ResourceHelper.MSG_ERROR_GENERIC), e);
		}
	}

	protected void cleanup() {
	}

	/**
	 * Unlike DisplayTask's abort, this only clears running and calls removeFinished, without
	 * showing the return display through the progress view.
	 */
	protected void abort() {
		running = false;
		ClientMidlet.instance.removeFinished();
	}
}
