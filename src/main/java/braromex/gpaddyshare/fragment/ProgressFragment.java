/*
 * Shows one row per transfer category (apps, contacts, documents, history, images, music, video,
 * SMS, archives), each with a progress bar and a button that doubles as its status label. Transfer
 * code drives the rows through the ProgressView methods. onSendStarted and showFile set the shared
 * sending or receiving mode and start a TransferTask, which after an empty background step and a
 * delay on the main thread reveals the row and sets the screen title. updateProgress turns an item
 * count into a percentage, posts the bar and label change to the UI thread, and marks the category
 * done at 100 percent. It also records the category so the delayed reveal keeps its text, and a
 * done category's button then forwards taps to the registered ProgressListener.
 */
package braromex.gpaddyshare.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import braromex.gpaddyshare.activity.BackupActivity;
import braromex.gpaddyshare.category.Category;
import braromex.gpaddyshare.category.TransferDirection;
import braromex.gpaddyshare.filetransfer.R;

/**
 * onActivityCreated casts the host to BackupActivity, so this fragment only runs inside that
 * activity. Every view field stays null until onCreateView has run, while isAdded already turns
 * true at attach time.
 */
public class ProgressFragment extends Fragment implements ProgressView {
    /**
     * The activity this fragment was last attached to.
     */
    private Activity activity;
    /**
     * Each bar receives the percentage computed in updateProgress, which is normally 0 to 100 but
     * can exceed 100 or be negative for out-of-range input.
     */
    private ProgressBar appProgress;
    private ProgressBar musicProgress;
    private ProgressBar videoProgress;
    private ProgressBar imageProgress;
    private ProgressBar documentProgress;
    private ProgressBar compressProgress;
    private ProgressBar contactProgress;
    private ProgressBar smsProgress;
    private ProgressBar historyProgress;

    /**
     * These buttons show sending, waiting, done or failure text, and their click handlers do
     * nothing until the matching done flag is set.
     */
    private Button appCancelButton;
    private Button musicCancelButton;
    private Button videoCancelButton;
    private Button imageCancelButton;
    private Button documentCancelButton;
    private Button compressCancelButton;
    private Button contactCancelButton;
    private Button smsCancelButton;
    private Button historyCancelButton;

    /**
     * The code here only ever makes rows visible and never hides them again, so a row stays shown
     * once any call has revealed it.
     */
    private LinearLayout appLayout;
    private LinearLayout musicLayout;
    private LinearLayout pictureLayout;
    private LinearLayout videoLayout;
    private LinearLayout documentLayout;
    private LinearLayout compressLayout;
    private LinearLayout contactLayout;
    private LinearLayout smsLayout;
    private LinearLayout historyLayout;
    /**
     * TransferTask writes the import or export title here after its delay, and the last task to
     * fire decides what the title shows.
     */
    private TextView titleText;

    /**
     * A flag becomes true when its category reaches 100 percent, and nothing here resets it. The
     * flags are written inside runOnUiThread runnables and read by click handlers, so both happen
     * on the UI thread.
     */
    private boolean historyDone;
    private boolean smsDone;
    private boolean contactDone;
    private boolean appDone;
    private boolean musicDone;
    private boolean imageDone;
    private boolean documentDone;
    private boolean videoDone;
    private boolean compressDone;

    // 1 = sending, 2 = receiving
    private int mode;
    /**
     * This field may stay null, and every click handler checks it before calling.
     */
    private ProgressListener listener;
    // categories whose progress came in before their delayed row set-up, which must not overwrite it
    private final java.util.Set<Category> reported = java.util.Collections.synchronizedSet(java.util.EnumSet.noneOf(Category.class));

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.backup_progess_item, container, false);
        prepare();
        bindViews(view);
        // This must follow bindViews, because it calls setOnClickListener on the button fields,
        // which are null until bindViews fills them.
        bindClickListeners();
        return view;

    }

    // look up the progress bars, buttons and rows of every category
    public void bindViews(View view) {
        // Every lookup goes through the inflated view, and findViewById returns null for an id
        // missing from this layout, so a missing id surfaces later as a NullPointerException.
        appProgress = (ProgressBar) view.findViewById(R.id.progess_app);
        musicProgress = (ProgressBar) view.findViewById(R.id.progess_music);
        videoProgress = (ProgressBar) view.findViewById(R.id.progess_video);
        imageProgress = (ProgressBar) view.findViewById(R.id.progess_image);
        documentProgress = (ProgressBar) view.findViewById(R.id.progess_doc);
        compressProgress = (ProgressBar) view.findViewById(R.id.progess_zip);
        contactProgress = (ProgressBar) view.findViewById(R.id.progess_contact);
        smsProgress = (ProgressBar) view.findViewById(R.id.progess_sms);
        historyProgress = (ProgressBar) view.findViewById(R.id.progess_history);

        appCancelButton = (Button) view.findViewById(R.id.button_cancel_app);
        musicCancelButton = (Button) view.findViewById(R.id.button_cancel_music);
        videoCancelButton = (Button) view.findViewById(R.id.button_cancel_video);
        imageCancelButton = (Button) view.findViewById(R.id.button_cancel_image);
        documentCancelButton = (Button) view.findViewById(R.id.button_cancel_doc);
        compressCancelButton = (Button) view.findViewById(R.id.button_cancel_compress);
        contactCancelButton = (Button) view.findViewById(R.id.button_cancel_contact);
        smsCancelButton = (Button) view.findViewById(R.id.button_cancel_sms);
        historyCancelButton = (Button) view.findViewById(R.id.button_cancel_history);


        appLayout = (LinearLayout) view.findViewById(R.id.layout_app);
        musicLayout = (LinearLayout) view.findViewById(R.id.layout_music);
        pictureLayout = (LinearLayout) view.findViewById(R.id.layout_picture);
        videoLayout = (LinearLayout) view.findViewById(R.id.layout_video);
        documentLayout = (LinearLayout) view.findViewById(R.id.layout_doc);
        compressLayout = (LinearLayout) view.findViewById(R.id.layout_compress);
        contactLayout = (LinearLayout) view.findViewById(R.id.layout_contact);
        smsLayout = (LinearLayout) view.findViewById(R.id.layout_sms);
        historyLayout = (LinearLayout) view.findViewById(R.id.layout_history);
        titleText = (TextView) view.findViewById(R.id.text_title_progress);

    }

    /**
     * Returns this same instance, so code that holds the fragment only as a ProgressView can reach
     * the concrete Fragment.
     */
    @Override
    public ProgressFragment getProgressFragment() {
        return this;
    }

    /**
     * The listener is consulted only at click time, so replacing it affects only later clicks.
     */
    @Override
    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void showResult(TransferDirection transferDirection) {
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This replaces the activity stored in onAttach with the same host, now cast. The cast
        // throws ClassCastException if the host is not a BackupActivity.
        activity = (BackupActivity) getActivity();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Storing the activity at attach time lets updateProgress and onSendStarted use it before
        // onActivityCreated has run.
        this.activity = activity;
    }

    public void prepare() {
    }

    /*
     **
     * reveal the progress as soon as the receiving starts for the particular category
     * @param category -> the incoming category data
     */

    @Override
    public void showFile(Category category) {

        // isAdded stops a task from starting after detach, but it does not mean onCreateView has
        // already bound the views.
        if(isAdded()) {
            // mode is one field shared by all categories. The last call to showFile or
            // onSendStarted decides which texts every later update and reveal shows, including
            // updates already posted but not yet run.
            mode = 2;

            // The import title is a fixed string, while onSendStarted reads its title from
            // resources.
            TransferTask transferTask = new TransferTask("Import",category);
            // The argument is never read, because the background step ignores its parameters and
            // returns null.
            transferTask.execute("");
        }
    }

    /**
     * This can be called from any thread. The percentage is computed on the caller's thread, and
     * all view changes go through activity.runOnUiThread. The branches differ only in their views
     * and done flag, and a category matching none of them is recorded in reported but otherwise
     * ignored.
     */
    @Override
    public void updateProgress(Category category, int progress, final int totalItems) {

        if(isAdded()) {
            // The category is added before posting, so a TransferTask whose delayed runnable fires
            // afterwards sees it and leaves the button text alone. The set is synchronized because
            // this add can happen off the main thread while the main thread reads it.
            reported.add(category);


            if (category == Category.APP) {
                // Integer division truncates, so 3 of 8 items gives 300 / 8 = 37. A totalItems of
                // 0 throws ArithmeticException here, on the caller's thread, before anything is
                // posted. A progress above 21474836 overflows the product, which can wrap
                // negative.
                final int progressFinal = (progress * 100)/totalItems;
                // The runnable reads mode when it runs rather than when it is posted, and it
                // captures totalItems through the final parameter for the count label.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        appLayout.setVisibility(View.VISIBLE);
                        appProgress.setProgress(progressFinal);
                        // The done state covers 100 and above, so 9 of 8 items gives 112 and still
                        // shows the sent or received label with the count, here (8).
                        if (progressFinal >= 100) {
                            if (mode == 1) {
                                appCancelButton.setText(getResources().getString(R.string.title_sent) + "(" + totalItems + ")");
                            } else {
                                appCancelButton.setText(getResources().getString(R.string.title_receive) + "(" + totalItems + ")");
                            }
                            // Only from this point does tapping this button reach the listener.
                            appDone = true;
                        } else if (progressFinal >= 0 && progressFinal < 100) {
                            if (mode == 1) {
                                appCancelButton.setText(getResources().getString(R.string.title_sending));
                            } else {
                                appCancelButton.setText(getResources().getString(R.string.title_waiting));
                            }
                        } else {
                            // This branch is reached only for a negative percentage, for example
                            // progress -1 of 5 gives -100 / 5 = -20. The failure text is the same
                            // in both modes.
                            if(mode == 1) {
                                appCancelButton.setText(getResources().getString(R.string.failure_status));
                            }else {
                                appCancelButton.setText(getResources().getString(R.string.failure_status));
                            }
                        }

                    }
                });

            }

            else if (category == Category.CONTACT) {
                // Contacts follow the same steps as the APP branch, with their own row, bar,
                // button and done flag.
                final int progressFinal = (progress * 100)/totalItems;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        contactLayout.setVisibility(View.VISIBLE);
                        contactProgress.setProgress(progressFinal);
                        if (progressFinal >= 100) {
                            if (mode == 1) {
                                contactCancelButton.setText(getResources().getString(R.string.title_sent) + "(" + totalItems + ")");
                            } else {
                                contactCancelButton.setText(getResources().getString(R.string.title_receive) + "(" + totalItems + ")");
                            }
                            contactDone = true;
                        } else if (progressFinal >= 0 && progressFinal < 100) {
                            if (mode == 1) {
                                contactCancelButton.setText(getResources().getString(R.string.title_sending));
                            } else {
                                contactCancelButton.setText(getResources().getString(R.string.title_waiting));
                            }
                        } else {
                            if(mode == 1) {
                                contactCancelButton.setText(getResources().getString(R.string.failure_status));
                            }else {
                                contactCancelButton.setText(getResources().getString(R.string.failure_status));
                            }

                        }

                    }
                });

            }

            else if (category == Category.DOCUMENT) {
                // Documents follow the same steps as the APP branch, with their own row, bar,
                // button and done flag.
                final int progressFinal = (progress * 100)/totalItems;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        documentLayout.setVisibility(View.VISIBLE);
                        documentProgress.setProgress(progressFinal);
                        if (progressFinal >= 100) {
                            if (mode == 1) {
                                documentCancelButton.setText(getResources().getString(R.string.title_sent) + "(" + totalItems + ")");
                            } else {
                                documentCancelButton.setText(getResources().getString(R.string.title_receive) + "(" + totalItems + ")");
                            }
                            documentDone = true;
                        } else if (progressFinal >= 0 && progressFinal < 100) {
                            if (mode == 1) {
                                documentCancelButton.setText(getResources().getString(R.string.title_sending));
                            } else {
                                documentCancelButton.setText(getResources().getString(R.string.title_waiting));
                            }
                        } else {
                            if(mode == 1) {
                                documentCancelButton.setText(getResources().getString(R.string.failure_status));
                            }else {
                                documentCancelButton.setText(getResources().getString(R.string.failure_status));
                            }
                        }
                    }
                });
            }

            else if (category == Category.HISTORY) {
                // History follows the same steps as the APP branch, with their own row, bar,
                // button and done flag.
                final int progressFinal = (progress * 100)/totalItems;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        historyLayout.setVisibility(View.VISIBLE);
                        historyProgress.setProgress(progressFinal);
                        if (progressFinal >= 100) {
                            if (mode == 1) {
                                historyCancelButton.setText(getResources().getString(R.string.title_sent) + "(" + totalItems + ")");
                            } else {
                                historyCancelButton.setText(getResources().getString(R.string.title_receive) + "(" + totalItems +")");
                            }
                            historyDone = true;
                        } else if (progressFinal >= 0 && progressFinal < 100) {
                            if (mode == 1) {
                                historyCancelButton.setText(getResources().getString(R.string.title_sending));
                            } else {
                                historyCancelButton.setText(getResources().getString(R.string.title_waiting));
                            }
                        } else {
                            if(mode == 1) {
                                historyCancelButton.setText(getResources().getString(R.string.failure_status));
                            }else {
                                historyCancelButton.setText(getResources().getString(R.string.failure_status));
                            }
                        }

                    }
                });

            }

            else if (category == Category.IMAGE) {
                // Images follow the same steps, but their row field is pictureLayout rather than a
                // name matching the category.
                final int progressFinal= (progress * 100)/totalItems;

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pictureLayout.setVisibility(View.VISIBLE);
                        imageProgress.setProgress(progressFinal);
                        if (progressFinal >= 100) {
                            if (mode == 1) {
                                imageCancelButton.setText(getResources().getString(R.string.title_sent) + "(" + totalItems + ")");
                            } else {
                                imageCancelButton.setText(getResources().getString(R.string.title_receive) + "(" + totalItems + ")");
                            }
                            imageDone = true;
                        } else if (progressFinal >= 0 && progressFinal < 100) {
                            if (mode == 1) {
                                imageCancelButton.setText(getResources().getString(R.string.title_sending));
                            } else {
                                imageCancelButton.setText(getResources().getString(R.string.title_waiting));
                            }
                        } else {
                            if(mode == 1) {
                                imageCancelButton.setText(getResources().getString(R.string.failure_status));
                            }else {
                                imageCancelButton.setText(getResources().getString(R.string.failure_status));
                            }
                        }

                    }
                });
            }

            else if (category == Category.MUSIC) {
                // Music follows the same steps as the APP branch, with its own row, bar, button
                // and done flag.
                final int progressFinal = (progress * 100)/totalItems;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        musicLayout.setVisibility(View.VISIBLE);
                        musicProgress.setProgress(progressFinal);
                        if (progressFinal >= 100) {
                            if (mode == 1) {
                                musicCancelButton.setText(getResources().getString(R.string.title_sent) + "(" + totalItems + ")");
                            } else {
                                musicCancelButton.setText(getResources().getString(R.string.title_receive) + "(" + totalItems + ")");
                            }
                            musicDone = true;
                        } else if (progressFinal >= 0 && progressFinal < 100) {
                            if (mode == 1) {
                                musicCancelButton.setText(getResources().getString(R.string.title_sending));
                            } else {
                                musicCancelButton.setText(getResources().getString(R.string.title_waiting));
                            }
                        } else {
                            if(mode == 1) {
                                musicCancelButton.setText(getResources().getString(R.string.failure_status));
                            }else {
                                musicCancelButton.setText(getResources().getString(R.string.failure_status));
                            }
                        }

                    }
                });

            }

            else if (category == Category.VIDEO) {
                // Video follows the same steps as the APP branch, with its own row, bar, button
                // and done flag.
                final int progressFinal = (progress * 100)/totalItems;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        videoLayout.setVisibility(View.VISIBLE);
                        videoProgress.setProgress(progressFinal);
                        if (progressFinal >= 100) {
                            if (mode == 1) {
                                videoCancelButton.setText(getResources().getString(R.string.title_sent) + "(" + totalItems + ")");
                            } else {
                                videoCancelButton.setText(getResources().getString(R.string.title_receive) + "(" + totalItems +  ")");
                            }
                            videoDone = true;
                        } else if (progressFinal >= 0 && progressFinal < 100) {
                            if (mode == 1) {
                                videoCancelButton.setText(getResources().getString(R.string.title_sending));
                            } else {
                                videoCancelButton.setText(getResources().getString(R.string.title_waiting));
                            }
                        } else {
                            if(mode == 1) {
                                videoCancelButton.setText(getResources().getString(R.string.failure_status));
                            }else {
                                videoCancelButton.setText(getResources().getString(R.string.failure_status));
                            }
                        }

                    }
                });

            }

            else if (category == Category.SMS) {
                // SMS follows the same steps as the APP branch, with its own row, bar, button and
                // done flag.
                final int progressFinal = (progress * 100)/totalItems;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        smsLayout.setVisibility(View.VISIBLE);
                        smsProgress.setProgress(progressFinal);
                        if (progressFinal >= 100) {
                            if (mode == 1) {
                                smsCancelButton.setText(getResources().getString(R.string.title_sent) + "(" + totalItems + ")");
                            } else {
                                smsCancelButton.setText(getResources().getString(R.string.title_receive) + "(" + totalItems + ")");
                            }
                            smsDone = true;
                        } else if (progressFinal >= 0 && progressFinal < 100) {
                            if (mode == 1) {
                                smsCancelButton.setText(getResources().getString(R.string.title_sending));
                            } else {
                                smsCancelButton.setText(getResources().getString(R.string.title_waiting));
                            }
                        } else {
                            if(mode == 1) {
                                smsCancelButton.setText(getResources().getString(R.string.failure_status));
                            }else {
                                smsCancelButton.setText(getResources().getString(R.string.failure_status));
                            }
                        }

                    }
                });

            }

            else if (category == Category.COMPRESS) {
                // The compress category follows the same steps as the APP branch, with its own
                // row, bar, button and done flag.
                final int progressFinal = (progress * 100)/totalItems;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        compressLayout.setVisibility(View.VISIBLE);
                        compressProgress.setProgress(progressFinal);
                        if (progressFinal >= 100) {
                            if (mode == 1) {
                                compressCancelButton.setText(getResources().getString(R.string.title_sent) + "(" + totalItems + ")");
                            } else {
                                compressCancelButton.setText(getResources().getString(R.string.title_receive) + "(" + totalItems + ")");
                            }
                            compressDone = true;
                        } else if (progressFinal >= 0 && progressFinal < 100) {
                            if (mode == 1) {
                                compressCancelButton.setText(getResources().getString(R.string.title_sending));
                            } else {
                                compressCancelButton.setText(getResources().getString(R.string.title_waiting));
                            }
                        } else {
                            if(mode == 1) {
                                compressCancelButton.setText(getResources().getString(R.string.failure_status));
                            }else {
                                compressCancelButton.setText(getResources().getString(R.string.failure_status));
                            }
                        }

                    }
                });

            }

        }

    }

    /*
    **
    * reveal the progress as soon as the sending starts for the particular category
    * @param category -> the send category data
    */

    @Override
    public void onSendStarted(Category category) {
        // Like showFile, this does nothing once the fragment is detached. It reads resources
        // through the activity, which onAttach has already stored whenever isAdded is true.
        if(isAdded()) {

            // Sets sending mode, which is shared with every other category in the same way as in
            // showFile.
            mode = 1;

            TransferTask transferTask = new TransferTask(activity.getResources().getString(R.string.export_title), category);
            // The empty-string argument is unused, as in showFile.
            transferTask.execute("");
        }
    }


    // Perform some operation when clicks on each progress row items
    public void bindClickListeners() {
        // All nine handlers follow the same rule: a tap is ignored unless a listener is set and
        // that category's done flag is true. Until then the buttons act as plain labels.
        appCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null && appDone) {
                    listener.onCategoryClick(Category.APP);
                }
            }
        });

        historyCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null && historyDone) {
                    listener.onCategoryClick(Category.HISTORY);
                }
            }
        });

        contactCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null && contactDone) {
                    listener.onCategoryClick(Category.CONTACT);
                }
            }
        });

        smsCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null && smsDone) {
                    listener.onCategoryClick(Category.SMS);
                }
            }
        });

        imageCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null && imageDone) {
                    listener.onCategoryClick(Category.IMAGE);
                }
            }
        });

        musicCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null && musicDone) {
                    listener.onCategoryClick(Category.MUSIC);
                }
            }
        });

        videoCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null && videoDone) {
                    listener.onCategoryClick(Category.VIDEO);
                }
            }
        });

        documentCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null && documentDone) {
                    listener.onCategoryClick(Category.DOCUMENT);
                }
            }
        });

        compressCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null && compressDone) {
                    listener.onCategoryClick(Category.COMPRESS);
                }
            }
        });
    }

    /*
    **
    * make the progress row of the given category visible
    * @param category -> the send/imported category data
    */

    public void showProgressRow(Category category) {

        // Within this class, only the delayed TransferTask runnable calls this, on the main
        // thread, and only for a category that updateProgress has not yet reported. Most branches
        // also set the sending or waiting text according to the current mode.
        if(category == Category.APP) {
            // APP only becomes visible and keeps whatever button text it already has.
            appLayout.setVisibility(View.VISIBLE);
        }

        else if(category == Category.CONTACT) {
            contactLayout.setVisibility(View.VISIBLE);

            if(mode == 1) {
                contactCancelButton.setText(getResources().getString(R.string.title_sending));
            }else {
                contactCancelButton.setText(getResources().getString(R.string.title_waiting));
            }

        }

        else if(category == Category.DOCUMENT) {
            documentLayout.setVisibility(View.VISIBLE);

            if(mode == 1) {
                documentCancelButton.setText(getResources().getString(R.string.title_sending));
            }else {
                documentCancelButton.setText(getResources().getString(R.string.title_waiting));
            }

        }

        else if(category == Category.HISTORY) {
            historyLayout.setVisibility(View.VISIBLE);

            if(mode == 1) {
                historyCancelButton.setText(getResources().getString(R.string.title_sending));
            }else {
                historyCancelButton.setText(getResources().getString(R.string.title_waiting));
            }

        }

        else if(category == Category.IMAGE) {
            pictureLayout.setVisibility(View.VISIBLE);

            if(mode == 1) {
                imageCancelButton.setText(getResources().getString(R.string.title_sending));
            }else {
                imageCancelButton.setText(getResources().getString(R.string.title_waiting));
            }

        }

        else if(category == Category.MUSIC) {
            musicLayout.setVisibility(View.VISIBLE);

            if(mode == 1) {
                musicCancelButton.setText(getResources().getString(R.string.title_sending));
            }else {
                musicCancelButton.setText(getResources().getString(R.string.title_waiting));
            }

        }

        else if(category == Category.VIDEO) {
            videoLayout.setVisibility(View.VISIBLE);

            if(mode == 1) {
                videoCancelButton.setText(getResources().getString(R.string.title_sending));
            }else {
                videoCancelButton.setText(getResources().getString(R.string.title_waiting));
            }

        }

        else if(category == Category.SMS) {
            // SMS, like APP, only becomes visible and does not get a sending or waiting label.
            smsLayout.setVisibility(View.VISIBLE);
        }

        else if(category == Category.COMPRESS) {
            compressLayout.setVisibility(View.VISIBLE);

            if(mode == 1) {
                compressCancelButton.setText(getResources().getString(R.string.title_sending));
            }else {
                compressCancelButton.setText(getResources().getString(R.string.title_waiting));
            }

        }

    }

    /**
     * Shows the progress row of a category and sets the title
     * shortly after the task has finished.
     */
    class TransferTask extends AsyncTask<String, String, String> {
        /**
         * This is the category whose row the delayed step reveals, checked against reported at
         * that time.
         */
        Category contentType;

        /**
         * This text is written to titleText after the delay: the export title from resources or
         * the fixed import title.
         */
        String title;

        public TransferTask(String title,Category content) {
            this.contentType = content;
            this.title = title;
        }

        /**
         * Does no work and returns null. The task exists only to reach onPostExecute on the main
         * thread and start the delayed reveal from there.
         */
        protected String runInBackground(String... params) {
            return null;
        }


        /**
         * onPostExecute calls this on the main thread, so the new Handler is bound to the main
         * looper, and the delayed runnable also runs on the main thread where touching views is
         * allowed.
         */
        protected void showResult(String result) {
            Handler handler=new Handler();
            // The row is shown and the title is set 1500 ms after the empty background step
            // finishes, unless the fragment has left its activity by then.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) return;
                    // If updateProgress already handled this category, its text, such as a sent
                    // count, is kept rather than reset to sending or waiting. The title is still
                    // set either way.
                    if (!reported.contains(contentType)) showProgressRow(contentType);
                    // Each task sets the title unconditionally, so with several tasks the one
                    // whose delay ends last wins.
                    titleText.setText(title);
                }
            }, 1500);
            // This calls AsyncTask's own onPostExecute, not the override below, so showResult is
            // not entered again.
            super.onPostExecute(result);
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs on AsyncTask's worker thread and only forwards to runInBackground, which
            // touches no views.
            return runInBackground(params);
        }

        @Override
        protected void onPostExecute(String result) {
            // Forwards AsyncTask's main-thread callback to the inner showResult(String). That call
            // resolves to this class's method, not the fragment's showResult(TransferDirection).
            showResult(result);
        }


        @Override
        protected void onPreExecute() {
            // Nothing is prepared before the background step, so the reveal relies only on the
            // category and title given to the constructor.
            super.onPreExecute();

        }


    }

}
