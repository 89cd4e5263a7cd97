package cloud.tellarel;

import com.box.androidsdk.content.models.BoxItem;

import com.box.androidsdk.content.BoxApiFolder;
import com.box.androidsdk.content.BoxException;

public class BoxItemLookup {
    /**
     * Returns the id of the first item in the folder whose name equals itemId, or folderId itself
     * when none matches.
     */
    public static String findItemName(BoxApiFolder folderClient, String itemId, String folderId) throws BoxException {
        String answer = folderId;
        for(BoxItem item : folderClient.getItemsRequest(folderId).send()) {
            if(itemId.equals(item.getName())) {
                answer = item.getId();
                break;
            }
        }
        return answer;
    }
}
