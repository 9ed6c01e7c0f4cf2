/*
 * Holds one directory listing: folder, file and card entries, plus a .nomedia flag.
 */
package tsst.app.wifiportabledvddrive.Contents;

import java.util.List;

public class DirectoryContents {

    public List<IconifiedText> listDir;
    public List<IconifiedText> listFile;
    public List<IconifiedText> listSdCard;
    public boolean noMedia;
    
}
