// Stand-in for the 7moor chat SDK's com.moor.imkf.IMChatManager (not served here).
// No chat server: it records what it is given and reports 0 unread messages.
package com.moor.imkf;

import org.json.JSONObject;

public class IMChatManager {
    private static final IMChatManager INSTANCE = new IMChatManager();

    public JSONObject userOtherParams;
    public String unreadUserName;

    public static IMChatManager getInstance() {
        return INSTANCE;
    }

    public void getMsgUnReadCountFromService(String accessId, String userName, String userId, HttpUnReadListen listen) {
        unreadUserName = userName;
        // Replies synchronously, before returning; the SDK replies after its server answers.
        listen.getUnRead(0);
    }

    public void setUserOtherParams(String uid, JSONObject params, boolean update, Object listener) {
        userOtherParams = params;
    }

    public interface HttpUnReadListen {
        void getUnRead(int count);
    }
}
