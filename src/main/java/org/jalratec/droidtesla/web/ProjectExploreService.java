/*
 * A started, unbound service that owns seven DownloadQueues, one for each DownloadCategory plus
 * one for comments. onCreate creates and starts them all, and onDestroy stops them. Each start
 * intent names an action in its extras. A comments request puts a CommentDownloadTask for the
 * parcelled project on the comments queue. A projects request puts a ProjectDownloadTask on the
 * queue that matches the category.
 */
package org.jalratec.droidtesla.web;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class ProjectExploreService extends Service {

	/**
	 * Extra keys and action values for start intents. EXTRA_ACTION must hold
	 * ACTION_DOWNLOAD_COMMENTS or ACTION_DOWNLOAD_PROJECTS for any task to be queued.
	 */
	public static final String
			ACTION_DOWNLOAD_DETAILS = "org.jalratec.droidtesla.download.details",
			EXTRA_ACTION="action",
			EXTRA_ERROR_MSG="errormsg",
			EXTRA_ADD_COMMENTS="add_comments",
			EXTRA_COMMENTS_DOWNLOADED="comments_downloaded",
			EXTRA_COMMENTS="comments",
			EXTRA_DOWNLOAD_CATEGORY="download_category",
			EXTRA_PROJECT="project",
			EXTRA_PROJECT_ID="project_id",
			EXTRA_PROJECT_INFO="project_info",
			ACTION_DOWNLOAD_COMMENTS="download_comments",
			ACTION_DOWNLOAD_PROJECTS="download_projects";


	int lastStartId;
	boolean isRunning;

	private DownloadQueue 
			latestQueue,
			digitalQueue,
			analogQueue,
			subcircuitsQueue,
			mixQueue,
			myCircuitsQueue,
			commentsQueue;

	@Override
	public void onCreate() {
		// Category queues are named after their enum constant, and the comments queue is named
		// "COMMENTS".
		latestQueue = new DownloadQueue(DownloadCategory.LATEST.name());
		digitalQueue = new DownloadQueue(DownloadCategory.DIGITAL.name());
		analogQueue = new DownloadQueue(DownloadCategory.ANALOG.name());
		subcircuitsQueue = new DownloadQueue(DownloadCategory.SUBCIRCUITS.name());
		mixQueue = new DownloadQueue(DownloadCategory.MIX.name());
		myCircuitsQueue = new DownloadQueue(DownloadCategory.MY_CIRCUITS.name());
		commentsQueue = new DownloadQueue("COMMENTS");

		latestQueue.start();
		digitalQueue.start();
		analogQueue.start();
		subcircuitsQueue.start();
		mixQueue.start();
		myCircuitsQueue.start();
		commentsQueue.start();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// The intent is null when the system restarts this sticky service, and an intent may carry
		// no extras. In both cases nothing is queued.
		if (intent != null) {
			Bundle extras = intent.getExtras();
			
			if (extras != null) {
				String downloadAction = extras.getString(EXTRA_ACTION);
				
				if (ACTION_DOWNLOAD_COMMENTS.equals(downloadAction)) {
					
					ProjectData project = intent.getParcelableExtra(EXTRA_PROJECT);
					// valueOf throws IllegalArgumentException for an unknown name and
					// NullPointerException if the extra is missing.
					DownloadCategory category = DownloadCategory.valueOf(extras.getString(EXTRA_DOWNLOAD_CATEGORY));

					commentsQueue.add(new CommentDownloadTask(project, category));
				} else if (ACTION_DOWNLOAD_PROJECTS.equals(downloadAction)) {
					DownloadCategory category = DownloadCategory.valueOf(extras.getString(EXTRA_DOWNLOAD_CATEGORY));

					// Each category goes to its own queue. A category with no case here queues
					// nothing.
					switch (category) {
						case LATEST:
							latestQueue.add(new ProjectDownloadTask(category));
							break;
						case ANALOG:
							analogQueue.add(new ProjectDownloadTask(category));
							break;
						case DIGITAL:
							digitalQueue.add(new ProjectDownloadTask(category));
							break;
						case MIX:
							mixQueue.add(new ProjectDownloadTask(category));
							break;
						case MY_CIRCUITS:
							myCircuitsQueue.add(new ProjectDownloadTask(category));
							break;
						case SUBCIRCUITS:
							subcircuitsQueue.add(new ProjectDownloadTask(category));
							break;
					}
				}
			}
		}
		
		// START_STICKY makes the system recreate the service after it is killed, later calling
		// onStartCommand with a null intent.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so the service cannot be bound and is used only through startService.
		return null;
	}

	@Override
	public void onDestroy() {
		latestQueue.stop();
		digitalQueue.stop();
		analogQueue.stop();
		subcircuitsQueue.stop();
		mixQueue.stop();
		commentsQueue.stop();
		myCircuitsQueue.stop();
	}
}
