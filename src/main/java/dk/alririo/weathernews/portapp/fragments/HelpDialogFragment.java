/*
 * Full-screen dialog that pages through a series of help images, one per tap, and dismisses after
 * the last one. The screen type travels in the arguments bundle as its int value and is turned
 * back into a ScreenType in onCreate. Together with the screen's aspect ratio, that type picks the
 * image array. onCreateView shows the first image, and each click advances index until no image is
 * left. A DialogListener set beforehand is told when the dialog is dismissed.
 */
package dk.alririo.weathernews.portapp.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import dk.alririo.common.dialogs.AbstractDialogFragment;
import dk.alririo.weathernews.portapp.R;
import dk.alririo.weathernews.portapp.utils.Utils;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public class HelpDialogFragment extends AbstractDialogFragment implements View.OnClickListener {

    public static enum ScreenType
    {
        ME_SCREEN(0),
        FORECAST(1),
        ;

        /**
         * Reverse map from int value to constant, filled once in the static block, so get returns
         * null for a value that has no constant.
         */
        private static final Map<Integer, ScreenType> lookup = new HashMap<Integer, ScreenType>();

        static
        {
            for (ScreenType s : EnumSet.allOf(ScreenType.class))
            {
                lookup.put(s.value, s);
            }
        }


        private final Integer value;


        private ScreenType(int value)
        {
            this.value = value;
        }

        public static ScreenType get(final int value)
        {
            return lookup.get(value);
        }
    }

    private static final String IMAGE_RESOURCE_KEY = "image_resource";

    private ImageView imageView;
    private int[] imageResource;
    private int index;
    private DialogListener dialogListener;



    public static HelpDialogFragment newInstance(ScreenType screenType)
    {
        final HelpDialogFragment dialog = new HelpDialogFragment();
        final Bundle args = new Bundle();
        // Stored under IMAGE_RESOURCE_KEY although it holds the screen type's value, not a
        // drawable id.
        args.putInt(IMAGE_RESOURCE_KEY, screenType.value);

        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ScreenType type = ScreenType.get(getArguments().getInt(IMAGE_RESOURCE_KEY));
        int[] screenSize = Utils.getScreenDimensions(this.getActivity());
        // Example: dimensions 1920 and 1080 give 1.778, which is 0 from 16:9, so the else branch
        // runs; a ratio of 1.6 is 0.1 from 1.5 and 0.178 from 1.778, so the first branch runs.
        float ratio = (float) screenSize[0]/screenSize[1];
        // if the screen ratio is closer to 3:2 than to 16:9, use the images for the shorter format
        if(Math.abs(ratio-1.5f)<Math.abs(ratio-1.778f))
        {
            switch (type)
            {
                case FORECAST:
                    imageResource = new int[] { R.drawable.helpscreen1_android, R.drawable.helpscreen2_android, R.drawable.helpscreen3_android, R.drawable.helpscreen4_android };
                    break;
                default:
                    imageResource = new int[] { R.drawable.helpscreen1_android, R.drawable.helpscreen2_android, R.drawable.helpscreen3_android, R.drawable.helpscreen4_android };
                    break;
            }
        }
        else
        {

            switch (type)
            {
                case FORECAST:
                    imageResource = new int[] { R.drawable.helpscreen1_android, R.drawable.helpscreen2_android, R.drawable.helpscreen3_android, R.drawable.helpscreen4_android };
                    break;
                default:
                    imageResource = new int[] { R.drawable.helpscreen1_android, R.drawable.helpscreen2_android, R.drawable.helpscreen3_android, R.drawable.helpscreen4_android };
                    break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        imageView = new ImageView(getActivity(), null);

        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        imageView.setBackgroundResource(R.color.black);
        imageView.setOnClickListener(this);

        showImage(0);

        return imageView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // The listener is optional; dismissal proceeds the same way without one.
        if (dialogListener != null){
            dialogListener.onDismiss();
        }
    }

    @Override
    public void onClick(View v) {

        // show the next image, or close after the last one
        if (imageResource != null && imageResource.length > index + 1){

            showImage(++index);
        }
        else{
            dismiss();
        }
    }

    /**
     * Falls back to onClick when index has no image, and onClick then dismisses because no later
     * image exists either; with a null or empty array, the first call from onCreateView ends in
     * dismiss.
     */
    private void showImage(int index)
    {
        if (imageResource != null && imageResource.length > index){

            imageView.setImageResource(imageResource[index]);
        }
        else{
            onClick(null);
        }
    }


    public void setDialogListener(DialogListener dialogListener)
    {
        this.dialogListener = dialogListener;
    }

    public interface DialogListener
    {
        public void onDismiss();
    }

}
