/*
 * Shows one page of an introduction pager: its page number, read from the "layoutResId" argument,
 * picks the image and background colour. onCreate reads the argument and onCreateView applies it
 * to the inflated layout.
 */
package braromex.gpaddyshare.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import braromex.gpaddyshare.filetransfer.R;

public class IntroFragment
        extends Fragment {
    private ImageView pageImage;
    private LinearLayout pageLayout;
    private int pageIndex;

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // Without the argument pageIndex stays 0, and the first page is shown.
        if (this.getArguments() != null && this.getArguments().containsKey("layoutResId")) {
            this.pageIndex = this.getArguments().getInt("layoutResId");
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {

        View v = layoutInflater.inflate(R.layout.fragment_introduction, viewGroup, false);
        pageImage = (ImageView)v.findViewById(R.id.imageview_intro);
        pageLayout = (LinearLayout)v.findViewById(R.id.layout_intro);

        // Only pages 0, 1 and 2 are styled; any other number leaves the layout's own image and
        // background.
        switch (this.pageIndex) {
            case 0:
                this.pageImage.setImageResource(R.drawable.ic_intro0);
                // Each page pairs its image with a matching background colour resource.
                this.pageLayout.setBackgroundColor(this.getResources().getColor(R.color.background_intro_blue));
                break;
            case 1:
                this.pageImage.setImageResource(R.drawable.ic_intro1);
                this.pageLayout.setBackgroundColor(this.getResources().getColor(R.color.background_intro_white));
                break;
            case 2:
                this.pageImage.setImageResource(R.drawable.ic_intro2);
                this.pageLayout.setBackgroundColor(this.getResources().getColor(R.color.background_intro_yellow));
                break;
        }
        return v;
    }


}
