package com.velvovik.stubserver;

import com.velvovik.stubserver.StandInServer.Call;
import com.velvovik.stubserver.StandInServer.Check;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The chat: the chat host's address (starting its socket.io endpoint, ChatSocket), the recent
 * contacts, and the chat's HTTP paths (dialogs, read marks, settings, messages paged up and down,
 * library files sent into dialogs).
 * Paths with a dialog id in them are registered as /dialog/*.
 */
final class ChatRoutes {

    private ChatRoutes() {
    }

    static void register(StandInServer server) {
        server.route("/1/account/servers", Check.TOKEN, call -> servers(server, call));
        server.route("/1/contact/top_member_list", Check.TOKEN, ChatRoutes::contacts);
        server.route("/dialogs2", Check.TOKEN, ChatRoutes::dialogs);
        server.route("/dialogs/read", Check.TOKEN, ChatRoutes::reads);
        server.route("/dialogs/setting", Check.TOKEN, ChatRoutes::settings);
        server.route("/dialog/*", Check.TOKEN, call -> call.store.chat.json(dialog(call), call.session.account));
        server.route("/dialog/*/message", Check.TOKEN, ChatRoutes::messages);
        server.route("/dialog/*/messages", Check.TOKEN, ChatRoutes::newMessages);
        server.route("/dialog/*/member", Check.TOKEN, ChatRoutes::setting);
        server.route("/file", Check.TOKEN, ChatRoutes::sendFile);
    }

    private static Object servers(StandInServer server, Call call) throws ApiError {
        if (call.param("type").equals("m-doc")) {
            return PreviewRoutes.docServers(call);
        }
        if (!call.param("type").equals("m-dialog")) {
            throw ApiError.api(404, 40400, "No such server type");
        }
        Chat chat = call.store.chat;
        if (chat.socket == null) {
            try {
                chat.socket = new ChatSocket(server, Integer.parseInt(call.host.substring(call.host.lastIndexOf(':') + 1)));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return Collections.singletonList(Json.obj("hostname", "127.0.0.1", "port", String.valueOf(chat.socket.getPort()),
                "path", "", "https", "0"));
    }

    /** The account's team members. */
    private static Object contacts(Call call) {
        List<Object> list = new ArrayList<>();
        Store.Account self = call.session.account;
        for (Store.Account account : call.store.accounts) {
            if (account != self && account.team != null && account.team == self.team) {
                list.add(Json.obj("member_id", account.id, "member_name", account.name,
                        "member_email", account.email, "ent_id", account.team.id, "state", 1));
            }
        }
        return Json.obj("list", list);
    }

    /** Dialogs changed after dateline, newest first. */
    private static Object dialogs(Call call) {
        long after = number(call.param("dateline"));
        List<Chat.Dialog> dialogs = new ArrayList<>(call.store.chat.dialogsOf(call.session.account));
        dialogs.sort((a, b) -> Long.compare(b.dateline(), a.dateline()));
        List<Object> list = new ArrayList<>();
        for (Chat.Dialog dialog : dialogs) {
            if (dialog.dateline() > after) {
                list.add(call.store.chat.json(dialog, call.session.account));
            }
        }
        return Json.obj("list", list);
    }

    private static Object reads(Call call) {
        List<Object> list = new ArrayList<>();
        for (Chat.Dialog dialog : call.store.chat.dialogsOf(call.session.account)) {
            Long read = dialog.read.get(call.session.account.account);
            if (read != null && read > number(call.param("dateline"))) {
                list.add(Json.obj("dialog_id", dialog.id, "read_dateline", read));
            }
        }
        return Json.obj("list", list);
    }

    private static Object settings(Call call) {
        List<Object> list = new ArrayList<>();
        for (Chat.Dialog dialog : call.store.chat.dialogsOf(call.session.account)) {
            long[] setting = dialog.settings.get(call.session.account.account);
            if (setting != null && setting[2] > number(call.param("dateline"))) {
                list.add(settingJson(dialog, setting));
            }
        }
        return Json.obj("list", list);
    }

    private static Map<String, Object> settingJson(Chat.Dialog dialog, long[] setting) {
        return Json.obj("dialog_id", dialog.id, "dateline", setting[2],
                "setting", Json.write(Json.obj("top", setting[0], "not_disturb", setting[1])));
    }

    /** PUT: the caller's stick-to-top and do-not-disturb of the dialog, told to its connections. */
    private static Object setting(Call call) throws ApiError {
        Chat.Dialog dialog = dialog(call);
        long[] setting = {number(call.require("top")), number(call.require("not_disturb")), System.currentTimeMillis()};
        dialog.settings.put(call.session.account.account, setting);
        if (call.store.chat.socket != null) {
            call.store.chat.socket.emitTo(call.session.account, "dialogSetting", Json.write(settingJson(dialog, setting)));
        }
        return Json.obj();
    }

    /**
     * Up to size messages before dateline ("up", newest of them first) or after it ("down",
     * oldest first); filter 1 leaves out a message at dateline itself (the one the app pages from).
     */
    private static Object messages(Call call) throws ApiError {
        Chat.Dialog dialog = dialog(call);
        long dateline = number(call.param("dateline"));
        int size = (int) number(call.param("size"));
        boolean up = call.param("direction").equals("up");
        boolean with = !call.param("filter").equals("1");
        List<Object> list = new ArrayList<>();
        List<Chat.Message> messages = new ArrayList<>(dialog.messages);
        if (up) {
            Collections.reverse(messages);
        }
        for (Chat.Message message : messages) {
            boolean in = up ? message.dateline < dateline || (with && message.dateline == dateline)
                    : message.dateline > dateline || (with && message.dateline == dateline);
            if (in && list.size() < size) {
                list.add(Chat.json(message));
            }
        }
        return Json.obj("list", list);
    }

    /** Up to size messages after from_dateline, oldest first. */
    private static Object newMessages(Call call) throws ApiError {
        Chat.Dialog dialog = dialog(call);
        long from = number(call.param("from_dateline"));
        List<Object> list = new ArrayList<>();
        for (Chat.Message message : dialog.messages) {
            if (message.dateline > from && list.size() < number(call.param("size"))) {
                list.add(Chat.json(message));
            }
        }
        return Json.obj("list", list);
    }

    /**
     * POST: library files the caller may open (file, a JSON array), sent with permission, content
     * and deadline into the caller's private dialog with each receiver (a JSON array of member
     * ids); answers the messages.
     */
    private static Object sendFile(Call call) throws ApiError {
        Object files = Json.parse(call.require("file"));
        for (Object file : (List<?>) files) {
            int mountId = ((Number) ((Map<?, ?>) file).get("mount_id")).intValue();
            FileRoutes.role(call, mountId);
            FileRoutes.existing(call, mountId, String.valueOf(((Map<?, ?>) file).get("fullpath")));
        }
        Store.Account self = call.session.account;
        List<Object> list = new ArrayList<>();
        for (Object id : (List<?>) Json.parse(call.require("receiver"))) {
            Store.Account receiver = null;
            for (Store.Account account : call.store.accounts) {
                if (account.id == ((Number) id).intValue() && account != self) {
                    receiver = account;
                }
            }
            if (receiver == null) {
                throw ApiError.api(404, 40401, "No such member: " + id);
            }
            Chat.Dialog dialog = call.store.chat.find("private:" + Math.min(self.id, receiver.id) + "&" + Math.max(self.id, receiver.id));
            if (dialog == null) {
                dialog = call.store.chat.privateDialog(self, receiver, System.currentTimeMillis());
            }
            list.add(Chat.json(call.store.chat.sendFile(dialog, self, call.param("content"), files,
                    Json.parse(call.require("permission")), call.param("deadline"))));
        }
        return list;
    }

    /** The dialog named in the path, if the caller is a member. */
    private static Chat.Dialog dialog(Call call) throws ApiError {
        String id = call.path.split("/")[2];
        Chat.Dialog dialog = call.store.chat.find(id);
        if (dialog == null || !dialog.members.contains(call.session.account)) {
            throw ApiError.api(404, 40400, "No such dialog");
        }
        return dialog;
    }

    private static long number(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
