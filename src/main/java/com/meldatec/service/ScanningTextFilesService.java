/*
 * Indexes plain-text files into a Lucene index in the app's private "index" directory, one
 * document per non-empty line. It runs as a foreground IntentService that holds a partial wake
 * lock. A start intent carries a list of FileModel entries; each readable file is read line by
 * line, each line is written with the file's name, path, mime and line number and committed, and
 * books that produced text are then recorded through MySqlUtils. Progress goes to a single
 * notification slot and to broadcasts on BROADCAST_MAIN tagged with an EXTRA_ACTION code. The
 * static mIsInProccess flag is shared with other components: isScanning reads it, and stopScan
 * clears it, which makes the line loop close the writer and end early.
 */
package com.meldatec.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import ch.backfire.search.R;

import com.meldatec.activity.MainActivity;
import com.meldatec.model.Constant;
import com.meldatec.model.FileModel;
import com.meldatec.utils.MySqlUtils;
import com.meldatec.utils.MyUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.io.IOUtils;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.store.LockObtainFailedException;
import org.apache.lucene.store.SimpleFSDirectory;
import org.apache.lucene.util.Version;

/**
 * IntentService runs onHandleIntent on one worker thread, one intent at a time, and stops itself
 * when its queue is empty, which calls onDestroy.
 */
public class ScanningTextFilesService extends IntentService {

	protected final static String TAG = "MyService";
	public static final String BROADCAST_MAIN = "com.meldatec.BROADCAST_MAIN";
	public static final String ACTION_START_SCAN = "com.meldatec.ACTION_START_SCAN";
	public static final String ACTION_SCAN_DONE = "com.meldatec.ACTION_SCAN_DONE";
	public static final String ACTION_SCAN_CANCEL = "com.meldatec.ACTION_SCAN_CANCEL";
	public static final String ACTION_SCAN_ITEM_IN_PROGRESS = "com.meldatec.ACTION_SCAN_IN_PROGRESS";
	public static final String ACTION_SCAN_ABORT = "com.meldatec.ACTION_SCAN_ABORT";

	protected IndexWriter mWriter;
	protected File mIndexDir;
	/**
	 * Static, so isScanning and stopScan see the same state from any component. The AtomicBoolean
	 * makes writes from other threads visible to the worker loop.
	 */
	protected static AtomicBoolean mIsInProccess = new AtomicBoolean();
	/**
	 * One id serves the foreground, progress and done notifications, so each post replaces the
	 * previous one.
	 */
	protected static int NOTIFY_ID = 123456789;
	protected NotificationManager mNotifyManager;
	protected NotificationCompat.Builder mBuilder;
	protected PowerManager.WakeLock wakeLock;

	@Override
	public void onDestroy() {
		mIsInProccess.set(false);
		if (wakeLock != null) {
			wakeLock.release();
		}
		super.onDestroy();
	}

	protected void notifyRemove() {

		// Removes whatever notification currently uses NOTIFY_ID.
		mNotifyManager.cancel(NOTIFY_ID);
	}

	protected void notifyDone() {

		// Leaves the foreground first, so the done notification below outlives the service.
		stopForeground(true);
		// Turns the notification into a dismissable completion message that plays the default
		// notification sound.
		mBuilder.setOngoing(false);
		mBuilder.setContentTitle(getString(R.string.scanning_txt));
		mBuilder.setContentText(getString(R.string.scanning_complete));
		mBuilder.setProgress(0, 0, false);
		mBuilder.setSmallIcon(R.drawable.ic_launcher);
		mBuilder.setAutoCancel(true);
		Uri alarmSound = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		mBuilder.setSound(alarmSound);
		mNotifyManager.notify(NOTIFY_ID, mBuilder.build());

	}

	/**
	 * Shows item as the title with a determinate bar. For example, progress 40 fills the bar to 40
	 * of 100 and ends the text with "40%"; a null item is shown as the text "null".
	 */
	protected void notify(int progress, String item) {

		mBuilder.setContentTitle(String.valueOf(item));
		mBuilder.setContentText(getString(R.string.scanning_in_progress) + " "
				+ progress + "%");
		mBuilder.setProgress(100, progress, false);
		mBuilder.setSmallIcon(R.drawable.ic_launcher);
		mNotifyManager.notify(NOTIFY_ID, mBuilder.build());

	}

	/**
	 * Must run before the scan loop: it opens the writer and rebuilds mBuilder with a fresh
	 * ongoing notification, which the progress and done updates then modify.
	 */
	protected void init() {
		initWriter();
		getNotification();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mNotifyManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mIndexDir = this.getDir("index", Context.MODE_PRIVATE);
		startForeground(NOTIFY_ID, getNotification());

		PowerManager pm = (PowerManager) this
				.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakeLock");
		wakeLock.acquire();
	}

	/**
	 * Replaces mBuilder and posts an ongoing notification with an indeterminate bar that opens
	 * MainActivity as a launcher would. It returns the notification for startForeground.
	 */
	protected Notification getNotification() {

		mBuilder = new NotificationCompat.Builder(this);
		mBuilder.setContentTitle(getString(R.string.scanning_files))
				.setContentText(getString(R.string.scanning_in_progress));

		Intent notificationIntent = new Intent(this, MainActivity.class);
		notificationIntent.setAction(Intent.ACTION_MAIN);
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, 0);
		mBuilder.setContentIntent(contentIntent);
		mBuilder.setSmallIcon(R.drawable.ic_launcher);
		mBuilder.setProgress(0, 0, true);
		mBuilder.setOngoing(true);
		Notification notification = mBuilder.build();
		mNotifyManager.notify(NOTIFY_ID, notification);
		return notification;
	}

	/**
	 * Opens or creates the index with no cap on field length. Any failure, such as a write lock
	 * still held, is only printed and leaves mWriter at its previous value; onHandleIntent aborts
	 * the scan when it is null.
	 */
	protected void initWriter() {
		try {
			mWriter = new IndexWriter(
					new SimpleFSDirectory(mIndexDir), new StandardAnalyzer(
							Version.LUCENE_30),
					IndexWriter.MaxFieldLength.UNLIMITED);
		} catch (CorruptIndexException e) {
			e.printStackTrace();
		} catch (LockObtainFailedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * The name argument is not used; both constructors name the worker thread with TAG.
	 */
	public ScanningTextFilesService(String name) {
		super(TAG);

	}

	public ScanningTextFilesService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		String action = intent.getAction();
		// While a scan is running, any intent is dropped. The flag is set before init(), so a stop
		// requested during init() is seen at the first line.
		if (!TextUtils.isEmpty(action) && !mIsInProccess.get()) {

			if (action.equals(ACTION_START_SCAN)) {

				mIsInProccess.set(true);
				init();

				// A null writer means initWriter failed. The else branch broadcasts
				// ACTION_SCAN_ABORT without a message and clears the flag.
				if (mWriter != null) {

					final ArrayList<FileModel> list = intent
							.getParcelableArrayListExtra(Constant.EXTRA_PARAM);

					// A missing or empty list skips the loop and goes straight to the done
					// notification and ACTION_SCAN_DONE.
					if (list != null && !list.isEmpty()) {

						Log.i("list", list.toString());
						// size counts the files still to report: it is sent as EXTRA_SIZE and
						// decremented after each file that yielded lines. With three text files
						// the broadcasts carry 3, then 2, then 1; skipped files do not decrement
						// it.
						int size = list.size();
						for (int m = 0; m < list.size(); m++) {
							// An exception for one book is printed, and the loop moves on to the
							// next book.
							try {
								FileModel book = list.get(m);
								String data = book.getData();
								String title = book.getTitle();
								String mime = book.getMime();
								
								if (!TextUtils.isEmpty(data)) {

									File file = new File(data);
									// Missing, unreadable or textless files are skipped without
									// any broadcast.
									if (file != null && file.exists()) {
										if (file.canRead()) {
											if (TextUtils.isEmpty(title)) {
												title = String.valueOf(System
														.currentTimeMillis());

											}

											if (TextUtils.isEmpty(mime)) {
												mime = "";

											}

											List<String> extractText = getStringFromFile(data);

											if (extractText != null
													&& !extractText.isEmpty()) {

												Log.i("extractText()",
														extractText.toString());

												boolean isHasText = false;
												Intent intentBroadcast = new Intent(
														BROADCAST_MAIN)
														.putExtra(
																Constant.EXTRA_ACTION,
																ACTION_SCAN_ITEM_IN_PROGRESS);

												// These three fields are built once per file and
												// added to every line document of that file.
												// NOT_ANALYZED indexes each value as one exact term.
												Field nameField = new Field("name",
														title, Field.Store.YES,
														Field.Index.NOT_ANALYZED);
												Field pathField = new Field("path",
														data, Field.Store.YES,
														Field.Index.NOT_ANALYZED);
												Field mimeField = new Field(
														"mime", mime,
														Field.Store.YES,
														Field.Index.NOT_ANALYZED);
												int extractTextSize = extractText
														.size();
												for (int n = 0; n < extractTextSize; n++) {
													String line = extractText
															.get(n);
													// Checked before each line, so a stop requested
													// elsewhere ends the scan within one line. The
													// writer is closed, stopScan broadcasts
													// ACTION_SCAN_ABORT with the stop message, the
													// notification is removed and ACTION_SCAN_DONE
													// follows. The book being read is not recorded.
													if (!mIsInProccess.get()) {
														closeWriter();
														stopScan(this);
														notifyRemove();
														sendBroadcast(new Intent(
																BROADCAST_MAIN)
																.putExtra(
																		Constant.EXTRA_ACTION,
																		ACTION_SCAN_DONE));
														return;

													}

													if (!TextUtils
															.isEmpty(line)) {

														try {

															Document doc = new Document();
															doc.add(nameField);
															doc.add(pathField);
															doc.add(mimeField);
														
															// page holds the 1-based line number, so line index
															// 0 is stored as "1". contents is the only analyzed
															// field, split into searchable terms.
															doc.add(new Field(
																	"page", ""
																			+ (n + 1),
																	Field.Store.YES,
																	Field.Index.NOT_ANALYZED));
															
															doc.add(new Field(
																	"contents",
																	line,
																	Field.Store.YES,
																	Field.Index.ANALYZED));

															mWriter.addDocument(doc);
															// Committing after every line makes each line
															// searchable at once and keeps what was written if
															// the scan is stopped, at the cost of one commit per
															// line.
															mWriter.commit();
															isHasText = true;

														} catch (Exception e) {
															e.printStackTrace();
														}

														// getPercentage gets the 0-based line index.
														// Whenever the result is a multiple of 10, including
														// 0, the notification is updated and a progress
														// broadcast carries the title, the remaining size
														// and the percent.
														int percentage = MyUtils
																.getPercentage(
																		n,
																		extractTextSize);
														if (percentage % 10 == 0) {
															notify(percentage,
																	title);
															sendBroadcast(intentBroadcast
																	.putExtra(
																			Constant.EXTRA_NAME,
																			title + "\n")
																	.putExtra(
																			Constant.EXTRA_SIZE,
																			size)
																	.putExtra(
																			Constant.EXTRA_PERCENT,
																			percentage));
														}
													}

												}

												// A book is recorded only when at least one line was
												// added. Otherwise the notification is removed and
												// ACTION_SCAN_ABORT reports the no-text message with
												// the title, and the loop still goes on to the next
												// book.
												if (isHasText) {
													MySqlUtils.addScanningBook(
															this, book);
													Log.i(TAG,
															"addScanningBook");

												} else {

													notifyRemove();
													sendBroadcast(new Intent(
															BROADCAST_MAIN)
															.putExtra(
																	Constant.EXTRA_ACTION,
																	ACTION_SCAN_ABORT)
															.putExtra(
																	Constant.EXTRA_PARAM,
																	getString(R.string.no_text_in_book)
																			+ title));

								
												}
												size--;
											}// if extractText != null
										}// if can read
									}// if exist
								}// if path !empty

							} catch (Exception e) {
								e.printStackTrace();
							}
						}// for

					}// if list!=null

					// Clearing the flag lets a queued start intent run a new scan. closeWriter
					// then releases the index for the next initWriter.
					mIsInProccess.set(false);
					notifyDone();
					closeWriter();
					sendBroadcast(new Intent(BROADCAST_MAIN).putExtra(
							Constant.EXTRA_ACTION, ACTION_SCAN_DONE));
				}// if writer != null
				else {
					sendBroadcast(new Intent(BROADCAST_MAIN).putExtra(
							Constant.EXTRA_ACTION, ACTION_SCAN_ABORT));
					mIsInProccess.set(false);
				}

			}// if action
		}// if proccess

	}

	/**
	 * Callable from any component; it only clears the shared flag and broadcasts ACTION_SCAN_ABORT
	 * with the stop message. The running loop sees the flag at its next line and calls this method
	 * itself, so listeners receive a second abort broadcast.
	 */
	public static void stopScan(Context ctx) {
		mIsInProccess.set(false);
		ctx.sendBroadcast(new Intent(BROADCAST_MAIN).putExtra(
				Constant.EXTRA_ACTION, ACTION_SCAN_ABORT).putExtra(
				Constant.EXTRA_PARAM,
				ctx.getResources().getString(R.string.stop_scan)));
	}

	/**
	 * Closing commits pending changes and releases the index write lock; errors are only printed.
	 */
	protected void closeWriter() {
		try {
			if (mWriter != null) {
				mWriter.close();
			}
		} catch (CorruptIndexException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the static flag, so it reports a scan run by any service instance.
	 */
	public static boolean isScanning() {
		return mIsInProccess.get();
	}

	/**
	 * Reads the whole stream with the platform default charset. Every line, the last one included,
	 * ends with "\n", and closing the reader also closes the stream.
	 */
	public static String convertStreamToString(InputStream is) throws Exception {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		while ((line = reader.readLine()) != null) {
			sb.append(line).append("\n");
		}
		reader.close();
		return sb.toString();
	}

	/**
	 * Returns the file's lines using the encoding from MyUtils.getEncodeing, or the platform
	 * default when that returns null. On any error, including a missing file, the error is printed
	 * and an empty list is returned, which the caller treats like a file without text.
	 */
	public static List<String> getStringFromFile(String filePath) {
		List<String> list = new ArrayList<String>();
		File file = new File(filePath);
		FileInputStream fin = null;
		try {
			fin = new FileInputStream(file);

			String encoding = MyUtils.getEncodeing(file);

			if (encoding != null) {

				list = IOUtils.readLines(fin, encoding);
			} else {

				list = IOUtils.readLines(fin);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Closes the stream whether reading succeeded or not; closeQuietly swallows any error on
		// close.
		if (fin != null) {
			IOUtils.closeQuietly(fin);
		}

		return list;
	}

}
