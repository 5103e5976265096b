package com.velvovik.stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The chat's state: dialogs with their members, messages, read marks and each member's settings
 * (stick to top, do not disturb), loaded from the "dialogs" of the data file; and the socket.io
 * events of the app (sendMessage, setDialogRead), answered and pushed to the members' connections.
 * Datelines are milliseconds, as the app keeps them.
 */
public class Chat {

    public static class Message {
        public String id;
        public String dialogId;
        public int sender;
        public String act = "message";
        public String content = "";
        public Object file = new ArrayList<>();
        public Object metadata = new LinkedHashMap<>();
        public Object permission = new ArrayList<>();
        public String property = "";
        public long dateline;
    }

    public static class Dialog {
        public String id;
        public String type;
        public String name;
        public int entId;
        public long createDateline;
        public final List<Store.Account> members = new ArrayList<>();
        public final List<Message> messages = new ArrayList<>();
        /** Account name to the dateline up to which it has read. */
        public final Map<String, Long> read = new LinkedHashMap<>();
        /** Account name to {top, not_disturb, dateline}. */
        public final Map<String, long[]> settings = new LinkedHashMap<>();

        public long dateline() {
            return messages.isEmpty() ? createDateline : messages.get(messages.size() - 1).dateline;
        }
    }

    public final List<Dialog> dialogs = new ArrayList<>();
    public ChatSocket socket;
    private final Store store;
    private int nextMessageId = 1;

    public Chat(Store store) {
        this.store = store;
    }

    /**
     * "dialogs": [{"members": ["alice", "bob"], "messages": [{"from": "bob", "content": "..."}]}]:
     * private dialogs, their messages a minute apart, the newest a minute ago.
     */
    @SuppressWarnings("unchecked")
    void load(Map<String, Object> data) {
        Object list = data.get("dialogs");
        if (!(list instanceof List)) {
            return;
        }
        for (Map<String, Object> d : (List<Map<String, Object>>) list) {
            List<Store.Account> members = new ArrayList<>();
            for (Object name : (List<Object>) d.get("members")) {
                members.add(store.findAccount((String) name));
            }
            List<Map<String, Object>> messages = (List<Map<String, Object>>) d.get("messages");
            long time = System.currentTimeMillis() - 60000L * (messages.size() + 1);
            Dialog dialog = privateDialog(members.get(0), members.get(1), time);
            for (Map<String, Object> m : messages) {
                time += 60000;
                Message message = add(dialog, store.findAccount((String) m.get("from")), (String) m.get("content"), time);
                dialog.read.put(message.sender == members.get(0).id ? members.get(0).account : members.get(1).account, time);
            }
        }
    }

    public Dialog privateDialog(Store.Account a, Store.Account b, long time) {
        Dialog dialog = new Dialog();
        int low = Math.min(a.id, b.id);
        int high = Math.max(a.id, b.id);
        dialog.id = "private:" + low + "&" + high;
        dialog.type = "private";
        dialog.entId = a.team == null ? 0 : a.team.id;
        dialog.createDateline = time;
        dialog.members.add(a);
        dialog.members.add(b);
        dialogs.add(dialog);
        return dialog;
    }

    public Dialog find(String id) {
        for (Dialog dialog : dialogs) {
            if (dialog.id.equals(id)) {
                return dialog;
            }
        }
        return null;
    }

    public List<Dialog> dialogsOf(Store.Account account) {
        List<Dialog> result = new ArrayList<>();
        for (Dialog dialog : dialogs) {
            if (dialog.members.contains(account)) {
                result.add(dialog);
            }
        }
        return result;
    }

    /** Stores a message and pushes it to the members' connections. */
    public Message add(Dialog dialog, Store.Account sender, String content, long dateline) {
        Message message = new Message();
        message.id = String.valueOf(nextMessageId++);
        message.dialogId = dialog.id;
        message.sender = sender.id;
        message.content = content;
        message.metadata = Json.obj("sender_name", sender.name);
        message.dateline = dateline;
        dialog.messages.add(message);
        return message;
    }

    /** As a member would send it from another device: stored and pushed over socket.io. */
    public Message send(Dialog dialog, Store.Account sender, String content) {
        Message message = add(dialog, sender, content, System.currentTimeMillis());
        push(dialog, message, null);
        return message;
    }

    /** Files sent from a library (the file paths), with the receivers' permissions: pushed to all connections. */
    public Message sendFile(Dialog dialog, Store.Account sender, String content, Object file, Object permission, String deadline) {
        Message message = add(dialog, sender, content, System.currentTimeMillis());
        message.file = file;
        message.permission = permission;
        message.metadata = Json.obj("sender_name", sender.name, "deadline", deadline);
        dialog.read.put(sender.account, message.dateline);
        push(dialog, message, null);
        return message;
    }

    void push(Dialog dialog, Message message, ChatSocket.Client except) {
        if (socket == null) {
            return;
        }
        for (ChatSocket.Client client : socket.clients) {
            if (client != except && dialog.members.contains(client.account)) {
                client.emit("message", Json.write(json(message)));
            }
        }
    }

    /**
     * The account's name or email changed: a data change ("modify_member") stored in the
     * account's system dialog and pushed to all its connections.
     */
    public void memberChanged(Store.Account account) {
        Dialog dialog = find("sys_in:" + account.id);
        if (dialog == null) {
            dialog = new Dialog();
            dialog.id = "sys_in:" + account.id;
            dialog.type = "sys_in";
            dialog.name = account.name;
            dialog.createDateline = System.currentTimeMillis();
            dialog.members.add(account);
            dialogs.add(dialog);
        }
        Message message = add(dialog, account, "", System.currentTimeMillis());
        message.act = "modify_member";
        message.metadata = Json.obj("member_id", account.id, "name", account.name, "email", account.email);
        push(dialog, message, null);
    }

    void onEvent(ChatSocket socket, ChatSocket.Client client, String event, Map<String, Object> data) {
        Dialog dialog = find(String.valueOf(data.get("dialog_id")));
        String sessionId = String.valueOf(data.get("session_id"));
        if (dialog == null || !dialog.members.contains(client.account)) {
            client.emit("err", Json.write(Json.obj("error_code", 40400, "error_msg", "No such dialog", "session_id", sessionId)));
        } else if (event.equals("sendMessage")) {
            Message message = add(dialog, client.account, String.valueOf(data.get("content")), System.currentTimeMillis());
            message.act = String.valueOf(data.get("act"));
            message.file = data.get("file");
            message.metadata = data.get("metadata");
            message.permission = data.get("permission");
            message.property = data.get("property") == null ? "" : String.valueOf(data.get("property"));
            dialog.read.put(client.account.account, message.dateline);
            client.emit("response", Json.write(Json.obj("session_id", sessionId, "result", json(message))));
            push(dialog, message, client);
        } else if (event.equals("setDialogRead")) {
            read(dialog, client.account);
        }
    }

    /** The account has read the dialog (on any of its devices): told to all its connections. */
    public void read(Dialog dialog, Store.Account account) {
        dialog.read.put(account.account, dialog.dateline());
        if (socket != null) {
            socket.emitTo(account, "dialogRead", Json.write(Json.obj("dialog_id", dialog.id)));
        }
    }

    public int unreadCount(Dialog dialog, Store.Account account) {
        Long read = dialog.read.get(account.account);
        int count = 0;
        for (Message message : dialog.messages) {
            if (message.sender != account.id && (read == null || message.dateline > read)) {
                count++;
            }
        }
        return count;
    }

    public Map<String, Object> json(Dialog dialog, Store.Account viewer) {
        Store.Account other = dialog.members.get(0) == viewer ? dialog.members.get(dialog.members.size() - 1) : dialog.members.get(0);
        Message last = dialog.messages.isEmpty() ? null : dialog.messages.get(dialog.messages.size() - 1);
        return Json.obj("id", dialog.id,
                "name", dialog.name != null ? dialog.name : other.name,
                "type", dialog.type,
                "creator", dialog.type.equals("notice") ? String.valueOf(dialog.entId) : dialog.members.get(0).id + "&" + dialog.members.get(dialog.members.size() - 1).id,
                "create_dateline", dialog.createDateline,
                "ent_id", dialog.entId,
                "dateline", dialog.dateline(),
                "unread_count", unreadCount(dialog, viewer),
                "last_message", last == null ? "" : Json.write(json(last)));
    }

    public static Map<String, Object> json(Message message) {
        return Json.obj("id", message.id,
                "dialog_id", message.dialogId,
                "sender", message.sender,
                "act", message.act,
                "content", message.content,
                "file", message.file,
                "metadata", message.metadata,
                "permission", message.permission,
                "property", message.property,
                "dateline", message.dateline);
    }
}
