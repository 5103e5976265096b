package com.velvovik.stubserver;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A file remark that names library members ("[@ id=MEMBER]", or "[@ id=all]" for all the other
 * members) reminds them: the remark with the file goes into each reminded member's remind dialog
 * ("remind:MEMBER", that member alone in it) and is pushed over the chat host.
 */
public final class Reminds {

    private static final Pattern MENTION = Pattern.compile("\\[@ id=(\\w+)\\]");

    private Reminds() {
    }

    /** The file or folder of that hash in folder or below it (as a remind's reply looks it up), or null. */
    static FileStore.Entry byHash(FileStore files, int mountId, String folder, String hash) {
        for (FileStore.Entry entry : files.list(mountId, folder)) {
            FileStore.Entry found = entry.hash.equals(hash) ? entry : entry.dir ? byHash(files, mountId, entry.fullpath, hash) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static void remark(Store store, int mountId, FileStore.Entry file, Store.Account sender, String message) {
        Store.Library library = null;
        for (Store.Library l : store.librariesOf(sender)) {
            library = l.mountId == mountId ? l : library;
        }
        Set<Store.Account> reminded = new LinkedHashSet<>();
        Matcher mention = MENTION.matcher(message);
        while (mention.find()) {
            for (String name : library.members.keySet()) {
                Store.Account member = store.findAccount(name);
                if (member != sender && (mention.group(1).equals("all") || mention.group(1).equals(String.valueOf(member.id)))) {
                    reminded.add(member);
                }
            }
        }
        long now = System.currentTimeMillis();
        FileStore.Version version = file.current();
        List<Object> files = new ArrayList<>();
        files.add(Json.obj("mount_id", mountId, "hash", file.hash, "filename", file.name(),
                "filehash", version == null ? "" : version.filehash, "filesize", version == null ? 0 : version.size,
                "dir", file.dir ? 1 : 0, "fullpath", file.fullpath));
        for (Store.Account member : reminded) {
            Chat.Dialog dialog = store.chat.find("remind:" + member.id);
            if (dialog == null) {
                dialog = new Chat.Dialog();
                dialog.id = "remind:" + member.id;
                dialog.type = "remind";
                dialog.name = "Reminders";
                dialog.createDateline = now;
                dialog.members.add(member);
                store.chat.dialogs.add(dialog);
            }
            Chat.Message remind = store.chat.add(dialog, sender, message, now);
            remind.act = "remind";
            remind.file = files;
            remind.metadata = Json.obj("sender_name", sender.name, "ent_id", library.team == null ? 0 : library.team.id);
            store.chat.push(dialog, remind, null);
        }
    }
}
