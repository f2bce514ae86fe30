/*
 * Builds an ACTION_SEND intent from the path extra and finishes at once, so this activity shows no
 * screen of its own.
 */
package braromex.gpaddyshare.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * Hands the file named by the "file send" extra to the phone's Bluetooth sender, then closes.
 */
public class ActivitySendBlue extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra("file send");
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                path.substring(path.lastIndexOf('.') + 1).toLowerCase());
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type == null ? "*/*" : type);
        // Limits delivery to activities in the Bluetooth package.
        intent.setPackage("com.android.bluetooth");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        startActivity(intent);
        finish();
    }
}
