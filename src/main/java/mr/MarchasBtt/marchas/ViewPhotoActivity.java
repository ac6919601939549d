/*
 * Shows a single image from the URL passed in the intent extras in a zoomable view, with a button
 * that closes the activity; without extras it finishes at once.
 */
package mr.MarchasBtt.marchas;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import mr.MarchasBtt.R;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ViewPhotoActivity extends AppCompatActivity {




    /**
     * Extra key under which callers pass the image URL.
     */
    public static final String VIEW_PHOTO_PATH = "view_photo_path";
    PhotoViewAttacher mAttacher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_photo_activity);

        if(getIntent().getExtras()!=null) {
            String url=getIntent().getExtras().getString(VIEW_PHOTO_PATH);
            try{
                // The attacher adds zoom to the image view, and update makes it take in the image
                // set by displayImage.
                mAttacher = new PhotoViewAttacher((ImageView) findViewById(R.id.view_photo_imageview));
                ImageLoader.getInstance().displayImage(url, (PhotoView) findViewById(R.id.view_photo_imageview));
                mAttacher.update();
            }catch(Exception e){
                // failures while showing the image are ignored
            }
            // The close button is wired only when extras were present; otherwise the activity is
            // already finishing.
            bindViews();
        } else {
            finish();
        }

    }
    private void bindViews() {

        findViewById(R.id.view_photo_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }







}
