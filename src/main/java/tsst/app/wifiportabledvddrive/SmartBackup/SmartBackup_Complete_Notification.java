package tsst.app.wifiportabledvddrive.SmartBackup;

import android.app.Activity;

/** Opened from the notification that a backup to the phone is complete; shows nothing more. */
public class SmartBackup_Complete_Notification extends Activity
{
}
