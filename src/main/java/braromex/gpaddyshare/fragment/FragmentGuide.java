/*
 * Shows one illustrated step of a help guide, picked by page index, question number and country
 * code passed as fragment arguments. newInstance packs the three values into a Bundle, onCreate
 * copies them into fields, and onCreateView picks a drawable from them. Each drawable is loaded
 * through a two-pass sampled decode so a large image is shrunk before it is held in memory.
 */
package braromex.gpaddyshare.fragment;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import braromex.gpaddyshare.filetransfer.R;

public class FragmentGuide extends Fragment {
    private ImageView guideImage;
    /**
     * Each fragment keeps its own page, question and country, read from its arguments.
     */
    public int stepIndex = 0;
    public int questionId = 0;
    public int countryCode = 0;

    /**
     * Doubles the sample size while both halved dimensions, divided by it, still exceed the
     * request. Example: 1000x800 against 200x200 gives halves 500 and 400; at 1 both exceed 200,
     * so it becomes 2; at 2 the height gives 200, not above 200, so 2 is returned and the decode
     * is 500x400. An image already within either limit returns 1.
     */
    public  static  int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Decodes the resource twice: first for its size only, then for pixels at the sample size
     * computed from that size.
     */
    public static Bitmap decodeSampledBitmap(Resources res, int resId,int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this fills outWidth and outHeight without allocating
        // pixels.
        BitmapFactory.decodeResource(res, resId, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth,reqHeight);

        // Must be cleared, or the second decode would also return only bounds and no bitmap.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * The keys "key", "question" and "country" must match the ones onCreate reads.
     */
    public static Fragment newInstance(int index, int question, int country)  {
        Fragment f = new FragmentGuide();

        Bundle b = new Bundle();
        b.putInt("key", index);
        b.putInt("question", question);
        b.putInt("country", country);
        f.setArguments(b);

        return f;
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Requires the arguments bundle set by newInstance; the fields are filled before
        // super.onCreate.
        stepIndex = getArguments().getInt("key");
        questionId = getArguments().getInt("question");
        countryCode = getArguments().getInt("country");

        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_guide, container, false);

        guideImage = (ImageView)v.findViewById(R.id.image_guide_step);

        // Country code 1 chooses the _vi drawables; any other value falls to the _en set.
        if (countryCode == 1) {


            if (questionId == 1) {
                // Question 1 has five pages; any step not 0 to 3, negative ones included, shows
                // the fifth image.
                if (stepIndex == 0) {
                    guideImage.setImageBitmap(decodeSampledBitmap(getResources(), R.drawable.ic_question_1_1_vi, 200, 200));
                } else if (stepIndex == 1) {
                    guideImage.setImageBitmap(decodeSampledBitmap(getResources(), R.drawable.ic_question_1_2_vi, 200, 200));
                } else if (stepIndex == 2) {
                    guideImage.setImageBitmap(decodeSampledBitmap(getResources(), R.drawable.ic_question_1_3_vi, 200, 200));
                } else if (stepIndex == 3) {
                    guideImage.setImageBitmap(decodeSampledBitmap(getResources(), R.drawable.ic_question_1_4_vi, 200, 200));
                } else {
                    guideImage.setImageBitmap(decodeSampledBitmap(getResources(), R.drawable.ic_question_1_5_vi, 200, 200));
                }
            }

            // Only step 0 sets an image here; other steps keep whatever the layout gives the
            // ImageView.
            if (questionId == 2) {
                if (stepIndex == 0) {
                    guideImage.setImageBitmap(decodeSampledBitmap(getResources(), R.drawable.ic_question_2_vi, 200, 200));

                }
            }

            if (questionId == 3) {
                if (stepIndex == 0) {
                    guideImage.setImageBitmap(decodeSampledBitmap(getResources(), R.drawable.ic_question_1_3_vi, 200, 200));

                } else if (stepIndex == 1) {
                    guideImage.setImageBitmap(decodeSampledBitmap(getResources(), R.drawable.ic_question3_2_vi, 200, 200));

                }
            }


        } else {

            // A question number other than 1, 2 or 3 sets no image in either country branch.
            if (questionId == 1) {
                if (stepIndex == 0) {
                    guideImage.setImageBitmap(decodeSampledBitmap(getResources(), R.drawable.ic_question_1_1_en, 200, 200));

                } else if (stepIndex == 1) {
                    guideImage.setImageBitmap(decodeSampledBitmap(getResources(), R.drawable.ic_question_1_2_en, 200, 200));

                } else if (stepIndex == 2) {
                    guideImage.setImageBitmap(decodeSampledBitmap(getResources(), R.drawable.ic_question_1_3_en, 200, 200));

                } else if (stepIndex == 3) {
                    guideImage.setImageBitmap(decodeSampledBitmap(getResources(), R.drawable.ic_question_1_4_en, 200, 200));

                } else {
                    guideImage.setImageBitmap(decodeSampledBitmap(getResources(), R.drawable.ic_question_1_5_en, 200, 200));

                }
            }

            if (questionId == 2) {
                if (stepIndex == 0) {
                    guideImage.setImageBitmap(decodeSampledBitmap(getResources(), R.drawable.ic_question2_en, 200, 200));

                }
            }

            if (questionId == 3) {
                if (stepIndex == 0) {
                    guideImage.setImageBitmap(decodeSampledBitmap(getResources(), R.drawable.ic_question3_1_en, 200, 200));

                } else if (stepIndex == 1) {
                    guideImage.setImageBitmap(decodeSampledBitmap(getResources(), R.drawable.ic_question3_2_en, 200, 200));

                }
            }
        }




        return v;
    }
}
