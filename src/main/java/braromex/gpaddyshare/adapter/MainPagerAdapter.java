/*
 * Supplies the seven pages of the main pager, backed by ApplicationFragment, ImageFragment,
 * VideoFragment, MusicFragment, DocumentFragment, ZipFileFragment and FileBrowserFragment, with
 * titles from string resources. Each fragment is built on the first getItem for its position,
 * handed the ShareCallback held at that moment, and cached in a field so later calls return the
 * same instance. showGroupName forwards a text value to the fragment of the page last recorded by
 * setPosition, so the caller must call setPosition when the page changes, and the value is dropped
 * if that page's fragment has not been built yet.
 */
package braromex.gpaddyshare.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import braromex.gpaddyshare.callback.ShareCallback;
import braromex.gpaddyshare.filetransfer.R;
import braromex.gpaddyshare.fragment.manage.ApplicationFragment;
import braromex.gpaddyshare.fragment.manage.DocumentFragment;
import braromex.gpaddyshare.fragment.manage.FileBrowserFragment;
import braromex.gpaddyshare.fragment.manage.ImageFragment;
import braromex.gpaddyshare.fragment.manage.MusicFragment;
import braromex.gpaddyshare.fragment.manage.VideoFragment;
import braromex.gpaddyshare.fragment.manage.ZipFileFragment;

public class MainPagerAdapter extends FragmentPagerAdapter {

    private ApplicationFragment appFragment;
    private ImageFragment imageFragment;
    private VideoFragment videoFragment;
    private MusicFragment musicFragment;
    private DocumentFragment documentFragment;
    private ZipFileFragment zipFragment;
    private FileBrowserFragment fileBrowserFragment;
    /**
     * Read only when a fragment is first built, so setListener must run before the pager asks for
     * pages; a later change does not reach fragments already made.
     */
    private ShareCallback listener;
    /**
     * Page index from 0 to 6 used by showGroupName; it starts at 0, so the application page is
     * targeted until setPosition is called.
     */
    private int position;

    public Context context;

    public MainPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    /**
     * Must be kept in step with the selected page, since showGroupName routes by this value.
     */
    public void setPosition(int pos){
        this.position = pos;
    }

    public void setListener(ShareCallback listener) {
        this.listener = listener;
    }

    // Forwards the value to the fragment of the currently selected page
    public void showGroupName(String value) {
        // Each page's fragment has a differently named method for this value, hence the dispatch
        // per position; a null field means that page has not been built and the value is ignored.
        if(position == 0) {
            if(appFragment != null) {
                appFragment.showGroupInfo(value);
            }
        }else if(position == 1) {
            if(imageFragment != null) {
                imageFragment.showGroupInfo(value);
            }
        }else if(position == 2) {
            if(videoFragment != null) {
                videoFragment.showGroupBrand(value);
            }
        }else if(position == 3) {
            if(musicFragment != null) {
                musicFragment.updateGroupHeader(value);
            }
        } else if (position == 4) {
            if(documentFragment != null) {
                documentFragment.showDeviceBrand(value);
            }
        } else if (position == 5) {
            if(zipFragment != null) {
                zipFragment.showDeviceBrand(value);
            }
        } else if (position == 6) {
            if(fileBrowserFragment != null) {
                fileBrowserFragment.showDeviceInfo(value);
            }
        }
    }

    @Override
    public int getCount() {
        // Must match the cases in getItem and getPageTitle; with a higher count, getItem would hit
        // the default case and return null for the extra page.
        return 7;
    }

    @Override
    public Fragment getItem(int position) {

        Fragment fragment = null;

        // Each case builds its fragment only once and wires the callback before returning it, so
        // every instance the pager gets already has the listener that was set at that time.
        switch (position) {
            case 0:
                if (appFragment == null) {
                    appFragment = new ApplicationFragment();
                    appFragment.setCallback(listener);
                }
                fragment = appFragment;
                break;
            case 1:
                if (imageFragment == null) {
                    imageFragment = new ImageFragment();
                    imageFragment.setCallback(listener);
                }
                fragment = imageFragment;
                break;
            case 2:
                if (videoFragment == null) {
                    videoFragment = new VideoFragment();
                    videoFragment.setCallback(listener);
                }
                fragment = videoFragment;
                break;
            case 3:
                if (musicFragment == null) {
                    musicFragment = new MusicFragment();
                    musicFragment.setCallback(listener);
                }
                fragment = musicFragment;
                break;
            case 4:
                if (documentFragment == null) {
                    documentFragment = new DocumentFragment();
                    documentFragment.setCallback(listener);
                }
                fragment = documentFragment;
                break;
            case 5:
                if (zipFragment == null) {
                    zipFragment = new ZipFileFragment();
                    // The archive and file-browser fragments take the callback through setListener
                    // rather than setCallback.
                    zipFragment.setListener(listener);
                }
                fragment = zipFragment;
                break;
            case 6:
                if (fileBrowserFragment == null) {
                    // The file browser starts at the path held in
                    // FileBrowserFragment.externalStoragePath.
                    fileBrowserFragment = FileBrowserFragment.newInstance(FileBrowserFragment.externalStoragePath);
                    fileBrowserFragment.setListener(listener);
                }
                fragment =  fileBrowserFragment;
                break;
            default:
                break;
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title;

        switch (position) {
            case 0:
                title = context.getResources().getString(R.string.app_title);
                break;
            case 1:
                title = context.getResources().getString(R.string.image_title);
                break;
            case 2:
                title = context.getResources().getString(R.string.video_title);
                break;
            case 3:
                title = context.getResources().getString(R.string.music_title);
                break;
            case 4:
                title = context.getResources().getString(R.string.document_title);
                break;
            case 5:
                title = context.getResources().getString(R.string.zip_title);
                break;
            // The default case covers position 6 and any other index, so every position gets a
            // title.
            default:
                title = context.getResources().getString(R.string.file_browser);
                break;
        }

        return title;
    }
}
