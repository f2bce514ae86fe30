/*
 * Runs a phone-to-phone backup, both as sender and as receiver. As sender, the user scans for
 * peers, and startBackup joins the chosen peer's access point and announces this device. The
 * BackupCallback then writes contacts, SMS and call log to JSON files and queues every selected
 * file through sendEntries. As receiver, onReceive turns on the hotspot and starts the file and
 * command servers once it is up; the RecordCallback then restores the JSON files and counts media
 * as it arrives. The per-category TransferStatus fields are shared by both directions and drive
 * the exportProgress and importProgress screens.
 */
package braromex.gpaddyshare.backup;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Telephony;
import android.util.Log;
import android.widget.Toast;

import braromex.gpaddyshare.activity.FragmentHost;
import braromex.gpaddyshare.category.ArchiveFormat;
import braromex.gpaddyshare.category.AudioFormat;
import braromex.gpaddyshare.category.Category;
import braromex.gpaddyshare.category.DataType;
import braromex.gpaddyshare.category.DocumentFormat;
import braromex.gpaddyshare.category.ImageFormat;
import braromex.gpaddyshare.category.TransferDirection;
import braromex.gpaddyshare.category.VideoFormat;
import braromex.gpaddyshare.callback.ActionCallback;
import braromex.gpaddyshare.callback.ItemsCallback;
import braromex.gpaddyshare.callback.RecordCallback;
import braromex.gpaddyshare.callback.SelectionCallback;
import braromex.gpaddyshare.callback.TransferCallback;
import braromex.gpaddyshare.filetransfer.R;
import braromex.gpaddyshare.fragment.ActionFragment;
import braromex.gpaddyshare.fragment.ActionFragmentView;
import braromex.gpaddyshare.fragment.ActionListener;
import braromex.gpaddyshare.fragment.BackupCallback;
import braromex.gpaddyshare.fragment.BackupFragment;
import braromex.gpaddyshare.fragment.BackupView;
import braromex.gpaddyshare.fragment.ProgressFragment;
import braromex.gpaddyshare.fragment.ProgressListener;
import braromex.gpaddyshare.fragment.ProgressView;
import braromex.gpaddyshare.fragment.ScanFragment;
import braromex.gpaddyshare.fragment.ScanListener;
import braromex.gpaddyshare.fragment.ScanView;
import braromex.gpaddyshare.fragment.WaitingFragment;
import braromex.gpaddyshare.fragment.WaitingListener;
import braromex.gpaddyshare.fragment.WaitingView;
import braromex.gpaddyshare.model.AppItem;
import braromex.gpaddyshare.model.AudioItem;
import braromex.gpaddyshare.model.FileInfo;
import braromex.gpaddyshare.model.Command;
import braromex.gpaddyshare.model.FileSelection;
import braromex.gpaddyshare.model.FileItem;
import braromex.gpaddyshare.model.MediaItem;
import braromex.gpaddyshare.model.TransferRecord;
import braromex.gpaddyshare.model.TransferStatus;
import braromex.gpaddyshare.model.VideoItem;
import braromex.gpaddyshare.net.ListRequestThread;
import braromex.gpaddyshare.net.ConnectThread;
import braromex.gpaddyshare.net.SendTask;
import braromex.gpaddyshare.net.ShareController;
import braromex.gpaddyshare.util.BackupHelper;
import braromex.gpaddyshare.util.DeviceInfo;
import braromex.gpaddyshare.util.LocalAddress;
import braromex.gpaddyshare.util.PreferenceStore;
import braromex.gpaddyshare.util.ShareHelper;
import braromex.gpaddyshare.util.StorageHelper;
import braromex.gpaddyshare.settings.WifiHotspot;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackupManager {

	/**
	 * Built in initialize and used for device scanning, joining a peer's access point, and running
	 * the file and command servers on the receiving side.
	 */
	public ShareController transferService;
	/**
	 * Replaced by each device list the hotspot listener delivers while a scan screen exists.
	 */
	private List<Command> peers;
	/**
	 * The peer chosen in startBackup; sendEntries does nothing while it is null.
	 */
	private Command peer;
	/**
	 * Each counter the send path creates is also appended here.
	 */
	private List<TransferStatus> counters;
	/**
	 * The per-category counters are shared by both directions: onDone creates them before sending,
	 * while the receive path creates them lazily in onReceived and sets them to null in onStart
	 * when a new import screen is shown.
	 */
	private TransferStatus imageCounter;
	private TransferStatus videoCounter;
	private BackupView backupView;
	private ProgressListener categoryListener;
	private BackupCallback backupListener;
	private TransferStatus musicCounter;
	private TransferStatus appCounter;
	private TransferStatus contactCounter;
	private TransferStatus smsCounter;
	private TransferStatus historyCounter;
	private ScanView scanView;
	private WaitingView waitingView;
	private WaitingListener waitingListener;
	private ScanListener scanListener;
	private ActionFragmentView actionView;
	private ActionListener actionListener;
	private FragmentHost activityHost;
	private TransferStatus documentCounter;
	private TransferStatus compressCounter;
	/**
	 * Progress screen for sending; onDone builds a new one whenever none exists or the current one
	 * is not visible.
	 */
	private ProgressView exportProgress;
	/**
	 * Progress screen for receiving, created once in the record callback's onStart and reused
	 * after that.
	 */
	private ProgressView importProgress;
	/**
	 * Ten worker threads, each running one SendTask per file, so up to ten files can go out at the
	 * same time.
	 */
	private ExecutorService sendExecutor;
	private boolean started = false;
	
	/**
	 * With a null host, initialize skips all setup, leaving every field except the flag at null.
	 */
	public BackupManager(FragmentHost host) {
		
		this.activityHost = host;
		initialize();
	}

	/**
	 * Checks that the peer answers before queuing anything: a ConnectThread is opened to the
	 * peer's IP, and files are queued only in its success callback. Each call opens its own check,
	 * so one call per category means one connection test per category.
	 */
	private void sendEntries(final List<FileItem> items, final TransferCallback callBack) {
		
		
		if (peer != null) {
			
			ConnectThread connectThread = new ConnectThread(peer.getIp());
			connectThread.setCallback(new ActionCallback() {
				
				@Override
				public void onSuccess() {
					
					
					
					
					// Each file gets its own task, and every task carries the whole list size as
					// the batch size; the receiver uses that as its counter total. For example,
					// three images give three tasks, each with batch size 3.
					for (int it = 0; it < items.size(); it++) {
						
						SendTask sendTask = new SendTask(peer, items.size());
						sendTask.setCallback(callBack);
						sendTask.setFile(items.get(it));
						sendExecutor.execute(sendTask);
					}
				}
				
				@Override
				public void onError() {
					
					// Posted to the UI thread so the toast is shown there, whichever thread
					// reports the failure.
					activityHost.getActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
						
							Toast.makeText(activityHost.getActivity(), activityHost.getActivity().getResources().getString(R.string.connection_error), Toast.LENGTH_LONG).show();
						}
					});
				}
			});
			connectThread.start();
		}
	}
	
	/**
	 * Builds every listener once and wires them together: the action screen leads to scan or
	 * receive, scan selection leads to startBackup, and the backup screen's onDone sends. It ends
	 * by showing the action screen.
	 */
	private void initialize() {
		
		if (activityHost != null) {

			sendExecutor = Executors.newFixedThreadPool(10);
			peers = new ArrayList<Command>();
			counters = new ArrayList<TransferStatus>();
			transferService = new ShareController(activityHost.getActivity());
			
			// Deliveries are ignored unless a scan screen has been created, so device lists that
			// arrive before onSend are dropped.
			ItemsCallback itemsCallback = new ItemsCallback() {
					
				@Override
				public void deliver(List<Command> items) {
			
					if (scanView != null) {
						
						peers = items;
						scanView.showDevices(items);
					}
				}
			};
			
			// The hotspot is a static member of ShareController, so this listener is shared by the
			// whole process.
			ShareController.hotspot.setListener(itemsCallback);
			
			// Tapping a category tile on either progress screen opens that category's folder. APP,
			// CONTACT, HISTORY, SMS and COMPRESS all open the base directory. Any exception from
			// opening is swallowed, so a tap never ends the activity.
			categoryListener = new ProgressListener() {
				
				@Override
				public void onCategoryClick(Category category) {
					
					if (category == Category.APP) {
						
						try {
							
							ShareHelper.openFolder(activityHost.getActivity(), StorageHelper.getBaseDir());
						} catch (Exception ex) {
							
							
						}
					} else if (category == Category.CONTACT) {
						
						try {
							
							ShareHelper.openFolder(activityHost.getActivity(), StorageHelper.getBaseDir());
						} catch (Exception ex) {
							
							
						}
					} else if (category == Category.DOCUMENT) {
						
						
						try {
							
							ShareHelper.openFolder(activityHost.getActivity(), StorageHelper.getDocumentDir());
						} catch (Exception ex) {
							
							
						}
					} else if (category == Category.HISTORY) {
						
						try {
							
							ShareHelper.openFolder(activityHost.getActivity(), StorageHelper.getBaseDir());
						} catch (Exception ex) {
							
							
						}
					} else if (category == Category.IMAGE) {
						
						try {
							
							ShareHelper.openFolder(activityHost.getActivity(), StorageHelper.getImagesDir());
						} catch (Exception ex) {
							
							
						}
					} else if (category == Category.MUSIC) {
						
						try {
							
							ShareHelper.openFolder(activityHost.getActivity(), StorageHelper.getAudioDir());
						} catch (Exception ex) {
							
							
						}
					} else if (category == Category.VIDEO) {
						
						try {
							
							ShareHelper.openFolder(activityHost.getActivity(), StorageHelper.getVideoDir());
						} catch (Exception ex) {
							
							
						}
					} else if (category == Category.SMS) {
						
						try {
							
							ShareHelper.openFolder(activityHost.getActivity(), StorageHelper.getBaseDir());
						} catch (Exception ex) {
							
							
						}
					} else if (category == Category.COMPRESS) {
						
						try {
							
							ShareHelper.openFolder(activityHost.getActivity(), StorageHelper.getBaseDir());
						} catch (Exception ex) {
							
							
						}
					}
				}
			};
			
			// Runs when the user confirms the selection on the backup screen: it shows the export
			// progress screen, writes the JSON exports, sets up the counters and queues each
			// accepted category.
			backupListener = new BackupCallback() {
				
				@Override
				public void onDone() {
					
					// A new screen and a vibration happen only when no export screen is visible; a
					// second confirmation while one is visible reuses it.
					if (exportProgress == null || !exportProgress.getProgressFragment().isVisible()) {
					
						Vibrator v = (Vibrator) activityHost.getActivity().getSystemService(Context.VIBRATOR_SERVICE);
						
						// Vibrate for 300 milliseconds
						v.vibrate(300);
						exportProgress = new ProgressFragment();
						exportProgress.setListener(categoryListener);
						exportProgress.showResult(TransferDirection.EXPORT);
						activityHost.showProgressFragment(exportProgress.getProgressFragment());
					}

					// One callback instance is shared by every SendTask of this send, so its
					// methods are called from several executor threads at once.
					TransferCallback callBack = new TransferCallback() {
						
						@Override
						public void onError() {
							
				
						}
						
						@Override
						public void onStart(braromex.gpaddyshare.file.FileItem file) {
							
							// Each test is an independent if rather than else-if, so a path that
							// matches more than one test marks every matching category as started.
							String filePath = file.getPath();
							
							if (filePath.endsWith(DataType.SMS.getLabel()) && exportProgress != null) {
								
								exportProgress.onSendStarted(Category.SMS);
							} 
							
							if (filePath.endsWith(DataType.HISTORY.getLabel()) && exportProgress != null) {
								
								exportProgress.onSendStarted(Category.HISTORY);
							} 
							
							if (filePath.endsWith(DataType.CONTACT.getLabel()) && exportProgress != null) {
								
								exportProgress.onSendStarted(Category.CONTACT);
							}
							
							
							if (filePath.endsWith("apk") && exportProgress != null) {
								
								exportProgress.onSendStarted(Category.APP);
							} 

							
							if (ImageFormat.fromFileName(filePath) != ImageFormat.NONE && exportProgress != null) {
						
								exportProgress.onSendStarted(Category.IMAGE);
							}

							
							if (VideoFormat.fromFileName(filePath) != VideoFormat.NONE && exportProgress != null) {

								exportProgress.onSendStarted(Category.VIDEO);
							}
							
							if (AudioFormat.fromFileName(filePath) != AudioFormat.NONE && exportProgress != null) {

								exportProgress.onSendStarted(Category.MUSIC);
							}
							
							if (DocumentFormat.fromFileName(filePath) != DocumentFormat.NONE && exportProgress != null) {

								exportProgress.onSendStarted(Category.DOCUMENT);
							}
							
							if (ArchiveFormat.fromFileName(filePath) != ArchiveFormat.NONE && exportProgress != null) {

								exportProgress.onSendStarted(Category.COMPRESS);
							}
						}
						
						// Requeues a single file to the given peer with the same callback, keeping
						// the batch size of the original transfer so the receiver's total stays
						// the same.
						@Override
						public void resend(FileItem fileItem, Command modelCommand, braromex.gpaddyshare.file.FileItem fileTransferItem) {
							
							Log.d("SAI ROI", " ");
							SendTask sendTask = new SendTask(modelCommand, fileTransferItem.getBatchSize());
							sendTask.setCallback(this);
							sendTask.setFile(fileItem);
							sendExecutor.execute(sendTask);
						}
						
						// Synchronized because up to ten executor threads report completions on
						// this shared instance. Without it, two increments of the same counter
						// could overlap and lose a count.
						@Override
						public synchronized void onSent(braromex.gpaddyshare.file.FileItem sentFile) {
							
				
							String filePath = sentFile.getPath();
							
							// Contacts, SMS and call log are single files, so a completion sets
							// their tile straight to 1 of 1 without a counter.
							if (filePath.endsWith(DataType.SMS.getLabel()) && exportProgress != null) {
								
								exportProgress.updateProgress(Category.SMS, 1, 1);
							} 
							
							if (filePath.endsWith(DataType.HISTORY.getLabel()) && exportProgress != null) {
								
								exportProgress.updateProgress(Category.HISTORY, 1, 1);
							} 
							
							
							if (filePath.endsWith(DataType.CONTACT.getLabel()) && exportProgress != null) {
								
								exportProgress.updateProgress(Category.CONTACT, 1, 1);
							}
							
							if (filePath.endsWith("apk")) {
				
								// Read, increment, write; for example, the third of four images
								// makes imageCounter report 3 of 4.
								appCounter.setProgress(appCounter.getProgress() + 1);
								if (exportProgress != null) {

									exportProgress.updateProgress(Category.APP, appCounter.getProgress(), appCounter.getTotal());
								}
							}

							
							if (ImageFormat.fromFileName(filePath) != ImageFormat.NONE) {
						
								imageCounter.setProgress(imageCounter.getProgress() + 1);

								if (exportProgress != null) {
									
									exportProgress.updateProgress(Category.IMAGE, imageCounter.getProgress(), imageCounter.getTotal());
								}
							}

							
							if (VideoFormat.fromFileName(filePath) != VideoFormat.NONE) {
													
								videoCounter.setProgress(videoCounter.getProgress() + 1);

								if (exportProgress != null) {
	
									exportProgress.updateProgress(Category.VIDEO, videoCounter.getProgress(), videoCounter.getTotal());
								}
							}
							
							if (AudioFormat.fromFileName(filePath) != AudioFormat.NONE) {
													
								musicCounter.setProgress(musicCounter.getProgress() + 1);

								if (exportProgress != null) {
	
									exportProgress.updateProgress(Category.MUSIC, musicCounter.getProgress(), musicCounter.getTotal());
								}
							}
							
							if (DocumentFormat.fromFileName(filePath) != DocumentFormat.NONE) {
													
								documentCounter.setProgress(documentCounter.getProgress() + 1);

								if (exportProgress != null) {
	
									exportProgress.updateProgress(Category.DOCUMENT, documentCounter.getProgress(), documentCounter.getTotal());
								}
							}
							
							if (ArchiveFormat.fromFileName(filePath) != ArchiveFormat.NONE) {
													
								compressCounter.setProgress(compressCounter.getProgress() + 1);

								if (exportProgress != null) {
	
									exportProgress.updateProgress(Category.COMPRESS, compressCounter.getProgress(), compressCounter.getTotal());
								}
							}
						}
						
						@Override
						public void onProgress(braromex.gpaddyshare.file.FileItem sentFile) {
							
							// Multiplies by 100L before dividing so the percentage is computed in
							// long arithmetic and is not cut to zero early; for example, 512 of
							// 2048 bytes gives 25.
							Log.d("sent client", sentFile.getTitle() + " " + (sentFile.getRemainingBytes() * 100L) / sentFile.getTotalBytes() + " %");
						}
					};
					
					// The three JSON writers run on every confirmation, even for categories the
					// user did not accept; the resulting paths are only sent when the matching
					// check below passes.
					FileItem contactFile = new FileItem();
					FileItem smsFile = new FileItem();
					FileItem historyFile = new FileItem();
					List<AppItem> apps = backupView.getApps();
					List<MediaItem> photos = backupView.getImages();
					List<AudioItem> vids = backupView.getVideos();
					List<FileItem> docs = backupView.getDocuments();
					List<FileItem> archives = backupView.getArchives();
					List<VideoItem> music = backupView.getMusic();
					List<FileSelection> contacts = backupView.getContacts();
					List<TransferRecord> messages = backupView.getMessages();
					List<FileInfo> calls = backupView.getCalls();
					String contactsFinalPath = BackupHelper.writeContactsJson(contacts);
					String msgFinalPath = BackupHelper.writeSmsJson(messages);
					String callFinalPath = BackupHelper.writeCallLogJson(calls);
					contactFile.setPath(contactsFinalPath);
					// The name ends in the DataType label so that the receiver's endsWith checks
					// classify the file; the JSON writer's path is what the send uses.
					contactFile.setName("sampleco-contact." + DataType.CONTACT.getLabel());
					historyFile.setPath(callFinalPath);
					historyFile.setName("sampleco-history." + DataType.HISTORY.getLabel());
					smsFile.setPath(msgFinalPath);
					smsFile.setName("sampleco-sms." + DataType.SMS.getLabel());

					// Each category is sent only when it has items and the backup screen accepts
					// it. The three single-file categories have no counter to update in onSent, so
					// queuing them before their counter exists is harmless.
					if (contacts != null && contacts.size() > 0 && backupView.acceptFile(Category.CONTACT)) {

						
						sendEntries(Arrays.asList(contactFile), callBack);
						contactCounter = new TransferStatus();
						contactCounter.setState(Category.CONTACT);
						contactCounter.setProgress(0);
						contactCounter.setTotal(1);
						counters.add(contactCounter);
					}
					
					if (messages != null && messages.size() > 0 && backupView.acceptFile(Category.SMS)) {

						
						sendEntries(Arrays.asList(smsFile), callBack);
						smsCounter = new TransferStatus();
						smsCounter.setState(Category.SMS);
						smsCounter.setProgress(0);
						smsCounter.setTotal(1);
						counters.add(smsCounter);
					} 
					
					if (calls != null && calls.size() > 0 && backupView.acceptFile(Category.HISTORY)) {

						
						sendEntries(Arrays.asList(historyFile), callBack);
						
						historyCounter = new TransferStatus();
						historyCounter.setState(Category.HISTORY);
						historyCounter.setProgress(0);
						historyCounter.setTotal(1);
						counters.add(historyCounter);
					}
					
					if (apps != null && apps.size() > 0 && backupView.acceptFile(Category.APP)) {

						// Copied into a List<FileItem> because sendEntries takes that type; addAll
						// accepts the AppItem list because AppItem is a FileItem subtype.
						List<FileItem> appFiles = new ArrayList<FileItem>();
						appFiles.addAll(apps);
						// The counter is created before the files are queued, since onSent
						// increments it for every completed file of this type.
						appCounter = new TransferStatus();
						appCounter.setState(Category.APP);
						appCounter.setProgress(0);
						appCounter.setTotal(apps.size());
						counters.add(appCounter);
						sendEntries(appFiles, callBack);
					}
					
					if (photos != null && photos.size() > 0 && backupView.acceptFile(Category.IMAGE)) {

						List<FileItem> images = new ArrayList<FileItem>();
						images.addAll(photos);
						imageCounter = new TransferStatus();
						imageCounter.setState(Category.IMAGE);
						imageCounter.setProgress(0);
						imageCounter.setTotal(photos.size());
						counters.add(imageCounter);
						sendEntries(images, callBack);
					}

					if (music != null && music.size() > 0 && backupView.acceptFile(Category.MUSIC)) {

						List<FileItem> audios = new ArrayList<FileItem>();
						audios.addAll(music);
						musicCounter = new TransferStatus();
						musicCounter.setState(Category.MUSIC);
						musicCounter.setProgress(0);
						musicCounter.setTotal(music.size());
						
						counters.add(musicCounter);
						sendEntries(audios, callBack);
					}
					
					if (vids != null && vids.size() > 0 && backupView.acceptFile(Category.VIDEO)) {

						List<FileItem> videos = new ArrayList<FileItem>();
						videos.addAll(vids);
						videoCounter = new TransferStatus();
						videoCounter.setState(Category.VIDEO);
						videoCounter.setProgress(0);
						videoCounter.setTotal(vids.size());
						
						counters.add(videoCounter);
						sendEntries(videos, callBack);
					}
					
					// Documents and archives already arrive as FileItem lists, so they are passed
					// without copying.
					if (docs != null && docs.size() > 0 && backupView.acceptFile(Category.DOCUMENT)) {

						documentCounter = new TransferStatus();
						documentCounter.setState(Category.DOCUMENT);
						documentCounter.setProgress(0);
						documentCounter.setTotal(docs.size());
						counters.add(documentCounter);
						sendEntries(docs, callBack);
					} 
			
					if (archives != null && archives.size() > 0 && backupView.acceptFile(Category.COMPRESS)) {

						compressCounter = new TransferStatus();
						compressCounter.setState(Category.COMPRESS);
						compressCounter.setProgress(0);
						compressCounter.setTotal(archives.size());
						counters.add(compressCounter);
						sendEntries(archives, callBack);
					}
				}
			};

			// Cancelling while waiting as receiver turns the access point off with the same
			// profile that onReceive applied, then returns to the action screen.
			waitingListener = new WaitingListener() {
				
				@Override
				public void onCancel() {
					
					if (activityHost != null) {
						
						ShareController.hotspot.disableApMode(WifiHotspot.createGpConfig());
						activityHost.showActionFragment(actionView.getFragment());
					}
				} 
			};
			
			scanListener = new ScanListener() {

				@Override
				public void onCancel() {
				
					if (activityHost != null) {
					
						activityHost.showActionFragment(actionView.getFragment());
					}
				}
				
				// Picking a device from the scan list starts the whole send flow for that peer.
				@Override
				public void onDeviceSelected(Command command) {
					
					startBackup(command);
				}
			};
			
			// Entry point for both roles, attached to the action screen shown at the end of
			// initialize.
			actionListener = new ActionListener() {
				
				@Override
				public void onSend() {
					
					if (activityHost != null) {
					
						// Scanning starts before the scan screen exists, so results that arrive in
						// between are dropped by the itemsCallback check.
						transferService.scanDevices();
						scanView = new ScanFragment();
						scanView.setListener(scanListener);
						activityHost.showScanFragment(scanView.getScanFragment());
					}
				}
				
				@Override
				public void onReceive() {
					
					if (activityHost != null) {
					
						// Turns this device into the access point that the sender joins through
						// connectToAp.
						ShareController.hotspot.applyApProfile(WifiHotspot.createGpConfig());

						// Handles every incoming file; each path is classified by an else-if
						// chain, so the first matching type wins.
						RecordCallback recordCallback = new RecordCallback() {

							@Override
							public void onReceived(final braromex.gpaddyshare.file.FileItem file) {
								
								final String path = file.getPath();
		
								// Adds the received file to the media index so it appears in other
								// apps.
								ShareHelper.scanFile(activityHost.getActivity(), file.getPath());
								
								// One-element arrays let the TimerTask below change these values,
								// since a captured local variable must be effectively final.
								final int tries[] = new int[1]; 
								tries[0] = 0;
								
								if (path.endsWith(DataType.SMS.getLabel())){
									
									final boolean idle[] = new boolean[1];
									idle[0] = true;
									// First run after 1 s, then every 2 s. A run restores the SMS
									// only once this app is the default SMS app, which the user
									// grants through the prompt in onStart. Runs at 1, 3, 5, 7 and
									// 9 s are the five attempts; if none succeeds, the run at 11 s
									// marks the tile failed with -1 and stops the timer.
									final Timer timer = new Timer();
									
									// Retries the SMS restore until this app is the default SMS app, at most 5 times
									timer.schedule (new TimerTask () {
										
							            @Override
							            public void run () {
							            	
							            	if (tries[0] < 5 && idle[0]) {
							            		
							            		// Marks a run as busy, so a run that starts before
							            		// the previous one has finished skips the restore
							            		// attempt.
							            		idle[0] = false;
							            		
							            		String defaultApp = ShareHelper.getDefaultPackage(activityHost.getActivity()); 
							            		 
												if(defaultApp.toLowerCase().equalsIgnoreCase(activityHost.getActivity().getPackageName())) {
 
													try {
														
														List<TransferRecord> messages = BackupHelper.loadSms(path);
														
														BackupHelper.restoreSms(activityHost.getActivity(), messages);
												
														
														if (importProgress != null) {
															
															importProgress.updateProgress(Category.SMS, 1, 1);
														}
														
														// Stopping the timer after a successful restore
														// keeps the same messages from being inserted again
														// on the next run.
														timer.cancel();
													} catch (Exception e) {
														
														e.printStackTrace();
														
														if (importProgress != null) {
															
															// A progress of -1 marks the tile as failed. The
															// timer keeps running, so later runs can still try
															// again within the five attempts.
															importProgress.updateProgress(Category.SMS, -1, 1);
														} 
													}
												} 
												
												tries[0]++;
												idle[0] = true;
							            	} else {
							            		
											    if (importProgress != null) {
											    	
											    	importProgress.updateProgress(Category.SMS, -1, 1);
											    }
											    
							            		timer.cancel();
							            	}
							            }
							        }, 1000, 2000);
								}  else if (path.endsWith(DataType.HISTORY.getLabel())) {
								
									try {
										
										// Parses the received JSON and writes the entries back
										// into the call log; any parsing or writing failure marks
										// the tile -1.
										List<FileInfo> calls = BackupHelper.loadCallLog(path);
										
										BackupHelper.restoreCallLog(activityHost.getActivity(), calls);
										
										if (importProgress != null) {
											
											importProgress.updateProgress(Category.HISTORY, 1, 1);
										}
									} catch (Exception e) {
										
										e.printStackTrace();
										
										if (importProgress != null) {
											
											importProgress.updateProgress(Category.HISTORY, -1, 1);
										}
									}
								}
								else if (path.endsWith(DataType.CONTACT.getLabel())){
			
									try {
										
										List<FileSelection> contacts = BackupHelper.loadContacts(path);
										
										BackupHelper.restoreContacts(activityHost.getActivity(), contacts);
										
										if (importProgress != null) {
											
											importProgress.updateProgress(Category.CONTACT, 1, 1);
										}
									} catch (Exception e) {
										
										e.printStackTrace();
							
										if (importProgress != null) {
											
											importProgress.updateProgress(Category.CONTACT, -1, 1);
										}
									}
								}
								else if (path.endsWith("apk")) {
									
									// Created on the first file of a batch, with the total taken
									// from the batch size the sender put on each task. For
									// example, with a batch of 5, the first image creates a total
									// of 5 and reports 1 of 5.
									if (appCounter == null) {
										appCounter = new TransferStatus();
										appCounter.setProgress(0);
										appCounter.setTotal(file.getBatchSize());
									}
									
									appCounter.setProgress(appCounter.getProgress() + 1);
									if (importProgress != null) {
										
										importProgress.updateProgress(Category.APP, appCounter.getProgress(), appCounter.getTotal());
									}
								}
								else if (ImageFormat.fromFileName(path) != ImageFormat.NONE) {

									
									if (imageCounter == null) {
										imageCounter = new TransferStatus();
										imageCounter.setProgress(0);
										imageCounter.setTotal(file.getBatchSize());
									}
									
									imageCounter.setProgress(imageCounter.getProgress() + 1);
									if (importProgress != null) {
										
										importProgress.updateProgress(Category.IMAGE, imageCounter.getProgress(), imageCounter.getTotal());
									}
								} 
								else if (VideoFormat.fromFileName(path) != VideoFormat.NONE) {

									
									if (videoCounter == null) {
										videoCounter = new TransferStatus();
										videoCounter.setProgress(0);
										videoCounter.setTotal(file.getBatchSize());
									}
									
									videoCounter.setProgress(videoCounter.getProgress() + 1);
									if (importProgress != null) {
									
										importProgress.updateProgress(Category.VIDEO, videoCounter.getProgress(), videoCounter.getTotal());
									}
								} 
								else if (AudioFormat.fromFileName(path) != AudioFormat.NONE) {

									
									if (musicCounter == null) {
										musicCounter = new TransferStatus();
										musicCounter.setProgress(0);
										musicCounter.setTotal(file.getBatchSize());
									}
									
									musicCounter.setProgress(musicCounter.getProgress() + 1);
									if (importProgress != null) {
										
										importProgress.updateProgress(Category.MUSIC, musicCounter.getProgress(), musicCounter.getTotal());
									}
								} 
								else if (DocumentFormat.fromFileName(path) != DocumentFormat.NONE) {

									
									if (documentCounter == null) {
										documentCounter = new TransferStatus();
										documentCounter.setProgress(0);
										documentCounter.setTotal(file.getBatchSize());
									}
									
									documentCounter.setProgress(documentCounter.getProgress() + 1);
									if (importProgress != null) {
									
										importProgress.updateProgress(Category.DOCUMENT, documentCounter.getProgress(), documentCounter.getTotal());
									}
								}
								 
								else if (ArchiveFormat.fromFileName(path) != ArchiveFormat.NONE) {

									
									if (compressCounter == null) {
										compressCounter = new TransferStatus();
										compressCounter.setProgress(0);
										compressCounter.setTotal(file.getBatchSize());
									}
									
									compressCounter.setProgress(compressCounter.getProgress() + 1);
									if (importProgress != null) {
									
										importProgress.updateProgress(Category.COMPRESS, compressCounter.getProgress(), compressCounter.getTotal());
									}
								}
							}

							
							
			
							@Override
							public void onProgress(braromex.gpaddyshare.file.FileItem file) {
								
								// Same long arithmetic as the sender's log line, so the percentage
								// is not cut to zero early.
								Log.d("SAMPLECO SENDER receiver", file.getTitle() + " " + (file.getRemainingBytes() * 100L) / file.getTotalBytes());
							}

							@Override
							public void onStart(final braromex.gpaddyshare.file.FileItem file) {

								String path = file.getPath();
								
								// A new or hidden screen means a new receive session, so the media
								// counters are set to null here and the next onReceived rebuilds
								// them with the new batch size.
								if (importProgress == null || !importProgress.getProgressFragment().isVisible()) {
									
										if (importProgress == null) {
											
											importProgress = new ProgressFragment();
											importProgress.setListener(categoryListener);
											importProgress.showResult(TransferDirection.IMPORT);
										} 
										
										imageCounter = null;
										videoCounter = null;
										appCounter = null;
										musicCounter = null;
										documentCounter = null;
										compressCounter = null;
										
											// Fragment changes must run on the UI thread, and
											// onStart is called from the server side.
											activityHost.getActivity().runOnUiThread(new Runnable() {
												
												@Override
												public void run() {
													
													activityHost.showProgressFragment(importProgress.getProgressFragment());
												}
											});
										
								}
									
								if (path.endsWith(DataType.SMS.getLabel())) {
									
									// Stores the current default SMS package under "default_sms"
									// before asking to replace it. The system prompt is available
									// from KitKat on, and the timer in onReceived waits for the
									// user's answer.
									PreferenceStore.putString("default_sms", ShareHelper.getDefaultPackage(activityHost.getActivity()), activityHost.getActivity().getApplicationContext());
									
									if (importProgress != null) {
									
										importProgress.showFile(Category.SMS);
									}
									
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
								
										Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
										intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, activityHost.getActivity().getPackageName());
										activityHost.getActivity().startActivity(intent);
									}
								}
								else if (path.endsWith(DataType.HISTORY.getLabel())) {
									
								
									if (importProgress != null) {
									
										importProgress.showFile(Category.HISTORY);
									}
								}
								else if (path.endsWith(DataType.CONTACT.getLabel())) {
									
									
									if (importProgress != null) {
									
										importProgress.showFile(Category.CONTACT);
									}
								}
								else if (path.endsWith("apk")) {
									
						
									if (importProgress != null) {
									
										importProgress.showFile(Category.APP);
									}
								}
								else if (ImageFormat.fromFileName(path) != ImageFormat.NONE) {

									
									if (importProgress != null) {
									
										importProgress.showFile(Category.IMAGE);
									}
								} 
								else if (VideoFormat.fromFileName(path) != VideoFormat.NONE) {

								
									if (importProgress != null) {
									
										importProgress.showFile(Category.VIDEO);
									}
								} 
								else if (AudioFormat.fromFileName(path) != AudioFormat.NONE) {

						
									if (importProgress != null) {
									
										importProgress.showFile(Category.MUSIC);
									}
								} 
								else if (DocumentFormat.fromFileName(path) != DocumentFormat.NONE) {

									if (importProgress != null) {
									
										importProgress.showFile(Category.DOCUMENT);
									}
								}
								 
								else if (ArchiveFormat.fromFileName(path) != ArchiveFormat.NONE) {
	
									if (importProgress != null) {
									
										importProgress.showFile(Category.COMPRESS);
									}
								}
							}

							@Override
							public void onFailed(braromex.gpaddyshare.file.FileItem file) {
																
								
								
							}


							// Returns null for every key.
							@Override
							public Command findItem(String key) {
								
								
								return null;
							}
						};
						
						
						
						 // Background thread, because waiting for the access point blocks. It
						 // checks every 100 ms and keeps waiting until isApOn returns true; an
						 // interrupt is printed and the wait goes on.
						 new Thread((new Runnable() {
						       
							@Override
		                    public void run() {
								
								while(!ShareController.hotspot.isApOn()) {
									
									try {
										Thread.sleep(100);
									} catch (InterruptedException e) {
										
										e.printStackTrace();
									}		
								}
									
								// The file server gets recordCallback; the command server reports
								// which sender has joined.
								transferService.startServer(recordCallback);

								transferService.startCommandServer(new SelectionCallback() {
									
									@Override
									public void select(final Command item) {
										
										// Shows the joining sender's phone name on the waiting
										// screen; the UI thread is required for view changes.
										activityHost.getActivity().runOnUiThread(new Runnable() {
											
											@Override
											public void run() {
												
												if (waitingView != null) {
												
													waitingView.showSender(item.getPhoneName());
												}
											}
										});
									}
									
									@Override
									public List<Command> getItems() {
										
										return null;
									}
									
									@Override
									public void deselect(Command item) {
										
										
									}
								});
								// Called last, once both servers have been started.
								transferService.shareApk();
		                    }
		                    })).start();
					}
					
				
					
					// The waiting screen appears at once, before the access point is up and the
					// servers are running.
					waitingView = new WaitingFragment();
					waitingView.setListener(waitingListener);
					activityHost.showWaitingFragment(waitingView.getWaitingFragment());
				}
			};

			if (activityHost != null) {
			
				actionView = new ActionFragment();
				actionView.setListener(actionListener);
				// The first screen asks whether to send or receive; its buttons reach onSend and
				// onReceive.
				actionView.showStatus(activityHost.getActivity().getResources().getString(R.string.question_backup));
				
				activityHost.showActionFragment(actionView.getFragment());
			}
		}
	}
	
	/**
	 * Stops both servers first so no late file changes a counter, then sets every existing
	 * counter's progress back to zero; totals are kept and null counters are skipped.
	 */
	public void resetCounters() {
		
		transferService.stopServer();
		transferService.stopCommandServer();
		
	
		if (imageCounter != null) {
			
			imageCounter.setProgress(0);
		}
		
		if (musicCounter != null) {
			
			musicCounter.setProgress(0);
		}
	
		if (appCounter != null) {
			
			appCounter.setProgress(0);
		}
	
		if (documentCounter != null) {
			
			documentCounter.setProgress(0);
		}
	
		
		if (compressCounter != null) {
			
			compressCounter.setProgress(0);
		}
	
		
		if (historyCounter != null) {
		
			historyCounter.setProgress(0);
		}

		if (smsCounter != null) {
		
			smsCounter.setProgress(0);
		}

		if (musicCounter != null) {
		
			musicCounter.setProgress(0);
		}

		if (videoCounter != null) {

			videoCounter.setProgress(0);
		}
	}
	
	
	/**
	 * Saves the peer, shows the backup selection screen and asks the controller to join the peer's
	 * access point. A background thread waits for a local address, then tests the connection. On
	 * success it sends a "join" command with this device's IP and tag; on failure it calls
	 * startBackup again.
	 */
	public void startBackup(final Command command) {
		
		peer = command;
		backupView = new BackupFragment();
		backupView.setCallback(backupListener);
		activityHost.showBackupFragment(backupView.getBackupFragment());
		transferService.connectToAp(command);
		 new Thread((new Runnable() {
		       
			@Override
            public void run() {
				
				// Checks every 100 ms until the device has a local address after joining; without
				// one the connection test could not reach the peer.
				while(!LocalAddress.hasAddress(activityHost.getActivity())) {
					
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						
						e.printStackTrace();
					}		
				}
				
				ConnectThread connectThread = new ConnectThread(command.getIp());
				connectThread.setCallback(new ActionCallback() {
					
					@Override
					public void onSuccess() {
						
						activityHost.getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
							
								Toast.makeText(activityHost.getActivity(), activityHost.getActivity().getResources().getString(R.string.connection_success), Toast.LENGTH_SHORT).show();
							}
						});

						// The "join" command tells the receiver this device's IP and a readable
						// name; the receiver shows that name on its waiting screen.
						Command cmd = new Command();
						cmd.setCommand("join");
						cmd.setIp(ShareController.hotspot.getLocalIp());
						cmd.setPhoneName(DeviceInfo.getDeviceTag(activityHost.getActivity()));
						
						ListRequestThread task = new ListRequestThread(command, cmd, null);
						
						task.start();
					}
					
					// The retry has no limit, and each retry builds a new backup screen and joins
					// the access point again.
					@Override
					public void onError() {
						
			
						// the retry runs on the UI thread, a second later
						new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
							
							@Override
							public void run() {
								
								Toast.makeText(activityHost.getActivity(), activityHost.getActivity().getResources().getString(R.string.retry_connection), Toast.LENGTH_SHORT).show();
								startBackup(command);
							}
						}, 1000);
					}
				});
				connectThread.start();
				
            }
            })).start();
	}
}
