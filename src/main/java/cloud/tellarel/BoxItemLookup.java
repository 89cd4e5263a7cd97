package cloud.tellarel;

import com.box.androidsdk.content.models.BoxItem;

import boxapi.BoxFolderClient;

public class BoxItemLookup {
    /**
     * Returns the name of the first item in the folder whose id equals itemId, or folderId itself
     * when none matches.
     */
    public static String findItemName(BoxFolderClient folderClient, String itemId, String folderId) {
        String answer = folderId;
        for(BoxItem item : folderClient.getFolder(folderId).E()) {
            if(itemId.equals(item.v0())) {
                answer = item.g();
                break;
            }
        }
        return answer;
    }
}
