/*
 * Serves the team contact API and the library membership API from the shared Store and its
 * Contacts, with each path that register maps needing a token. Team handlers find the caller's
 * team from ent_id through team(), and managedTeam also requires the caller to be that team's
 * admin. Library handlers find org_id among the caller's libraries, and managedLibrary also
 * requires the caller's role there to be owner or admin in a team library. Library members are a
 * map from account name to role string, and departments added to a library keep their own role in
 * Contacts.groupsOf. Role ids sent and accepted are indexes into ROLES, so role() accepts only 1,
 * 2 or 4. Failures are thrown as ApiError with an HTTP status and an error code.
 */
package com.velvovik.stubserver;

import com.velvovik.stubserver.StandInServer.Call;
import com.velvovik.stubserver.StandInServer.Check;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The team's contacts: departments and their members, a member's info and departments; the
 * team's administrator adds and deletes departments, adds members to them, edits a member and
 * removes a member from the team (handing the member's libraries to another).
 */
final class ContactRoutes {

    private ContactRoutes() {
    }

    static void register(StandInServer server) {
        server.route("/1/contact/group_list", Check.TOKEN, ContactRoutes::groups);
        server.route("/1/contact/group_member_list", Check.TOKEN, ContactRoutes::members);
        server.route("/1/contact/ent_member_list", Check.TOKEN, ContactRoutes::members);
        server.route("/1/contact/search_group", Check.TOKEN, ContactRoutes::groups);
        server.route("/1/contact/member_info", Check.TOKEN, ContactRoutes::memberInfo);
        server.route("/1/contact/member_groups", Check.TOKEN, ContactRoutes::memberGroups);
        server.route("/1/contact/check_exist_member", Check.TOKEN, ContactRoutes::checkExistMember);
        server.route("/1/contact/add_member", Check.TOKEN, ContactRoutes::addMember);
        server.route("/1/contact/add_group", Check.TOKEN, ContactRoutes::addGroup);
        server.route("/1/contact/del_group", Check.TOKEN, ContactRoutes::delGroup);
        server.route("/1/contact/add_group_member", Check.TOKEN, ContactRoutes::addGroupMembers);
        server.route("/1/contact/update_member", Check.TOKEN, ContactRoutes::updateMember);
        server.route("/1/contact/remove_member", Check.TOKEN, ContactRoutes::removeMember);
        server.route("/1/library/members", Check.TOKEN, ContactRoutes::libraryMembers);
        server.route("/1/library/groups", Check.TOKEN, ContactRoutes::libraryGroups);
        server.route("/1/library/add_member", Check.TOKEN, ContactRoutes::addLibraryMembers);
        server.route("/1/library/add_group", Check.TOKEN, ContactRoutes::addLibraryGroup);
        server.route("/1/library/update_group", Check.TOKEN, ContactRoutes::updateLibraryGroup);
        server.route("/1/library/remove_group", Check.TOKEN, ContactRoutes::removeLibraryGroup);
        server.route("/1/library/update_member", Check.TOKEN, ContactRoutes::updateLibraryMembers);
        server.route("/1/library/remove_member", Check.TOKEN, ContactRoutes::removeLibraryMembers);
    }

    static Store.Team team(Call call) throws ApiError {
        for (Store.Team team : call.store.teamsOf(call.session.account)) {
            if (String.valueOf(team.id).equals(call.param("ent_id"))) {
                return team;
            }
        }
        throw ApiError.api(403, 40301, "Not a member of this team");
    }

    static Store.Team managedTeam(Call call) throws ApiError {
        Store.Team team = team(call);
        if (!call.session.account.account.equals(team.admin)) {
            throw ApiError.api(403, 40302, "Only the team's administrator may do this");
        }
        return team;
    }

    static List<Store.Account> teamMembers(Store store, Store.Team team) {
        List<Store.Account> result = new ArrayList<>();
        for (Store.Account account : store.accounts) {
            if (account.team == team) {
                result.add(account);
            }
        }
        return result;
    }

    static Store.Account member(Call call, Store.Team team, String id) throws ApiError {
        for (Store.Account account : teamMembers(call.store, team)) {
            if (String.valueOf(account.id).equals(id.trim())) {
                return account;
            }
        }
        throw ApiError.api(404, 40401, "No such member: " + id);
    }

    private static Contacts.Department department(Call call, Store.Team team) throws ApiError {
        Contacts.Department department = call.store.contacts.find(team, Integer.parseInt(call.require("group_id")));
        if (department == null) {
            throw ApiError.api(404, 40402, "No such department");
        }
        return department;
    }

    static Map<String, Object> member(Store store, Store.Account account, Store.Team team) {
        return Json.obj("member_id", account.id,
                "member_name", account.name,
                "member_email", account.email,
                "member_phone", account.phone,
                "member_letter", account.name.substring(0, 1).toUpperCase(),
                "member_title", "",
                "user_id", account.account,
                // 1: an active member
                "state", 1,
                "ent_id", team.id,
                "is_member", 1,
                "enable_create_org", store.contacts.createOrg.contains(account) ? 1 : 0,
                "enable_publish_notice", store.contacts.publishNotice.contains(account) ? 1 : 0);
    }

    private static Map<String, Object> group(Store store, Contacts.Department department) {
        int children = 0;
        for (Contacts.Department d : store.contacts.departments) {
            if (d.team == department.team && d.parentId == department.id) {
                children++;
            }
        }
        return Json.obj("id", department.id,
                "ent_id", department.team.id,
                "name", department.name,
                "parent_id", department.parentId,
                "count", department.members.size(),
                "child", children);
    }

    /** Departments under group_id, or (search) those whose names contain keyword. */
    private static Object groups(Call call) throws ApiError {
        Store.Team team = team(call);
        String keyword = call.param("keyword").toLowerCase();
        List<Object> list = new ArrayList<>();
        for (Contacts.Department department : call.store.contacts.departments) {
            if (department.team == team && (keyword.isEmpty()
                    ? String.valueOf(department.parentId).equals(call.param("group_id"))
                    : department.name.toLowerCase().contains(keyword))) {
                list.add(group(call.store, department));
            }
        }
        return Json.obj("list", list);
    }

    /** Group 0 (or none: the team's member list): all the team's members; keyword: names containing it; start and size: a page. */
    private static Object members(Call call) throws ApiError {
        Store.Team team = team(call);
        List<Store.Account> accounts = call.param("group_id").isEmpty() || "0".equals(call.param("group_id"))
                ? teamMembers(call.store, team) : department(call, team).members;
        String keyword = call.param("keyword").toLowerCase();
        int start = call.param("start").isEmpty() ? 0 : Integer.parseInt(call.param("start"));
        int size = call.param("size").isEmpty() ? 500 : Integer.parseInt(call.param("size"));
        List<Object> list = new ArrayList<>();
        int index = 0;
        for (Store.Account account : accounts) {
            if (account.name.toLowerCase().contains(keyword) && index++ >= start && list.size() < size) {
                list.add(member(call.store, account, team));
            }
        }
        return Json.obj("list", list);
    }

    private static Object memberInfo(Call call) throws ApiError {
        Store.Team team = team(call);
        return member(call.store, member(call, team, call.require("_member_id")), team);
    }

    private static Object memberGroups(Call call) throws ApiError {
        Store.Team team = team(call);
        List<Object> list = new ArrayList<>();
        for (Contacts.Department department : call.store.contacts.departmentsOf(member(call, team, call.require("_member_id")))) {
            list.add(group(call.store, department));
        }
        return Json.obj("list", list);
    }

    private static Object checkExistMember(Call call) throws ApiError {
        Store.Account account = call.store.findAccountByEmail(call.require("member_email"));
        return Json.obj("is_exist", account != null && account.team == team(call) ? 1 : 0);
    }

    /** Puts the account of member_email in the team, making the account when there is none. */
    private static Object addMember(Call call) throws ApiError {
        Store.Team team = managedTeam(call);
        Store.Account account = call.store.findAccountByEmail(call.require("member_email"));
        if (account == null) {
            account = new Store.Account();
            account.id = call.store.accounts.size() + 1;
            account.account = call.param("member_email");
            account.email = call.param("member_email");
            account.password = call.param("member_password");
            account.name = call.require("member_name");
            account.phone = call.param("member_phone");
            account.personal = call.store.newPersonalLibrary(account);
            call.store.accounts.add(account);
        } else if (account.team != null) {
            throw ApiError.api(400, 40004, "Already a member of a team");
        }
        account.team = team;
        set(call.store.contacts.createOrg, account, "1".equals(call.param("enable_create_org")));
        set(call.store.contacts.publishNotice, account, "1".equals(call.param("enable_publish_notice")));
        return member(call.store, account, team);
    }

    private static Object addGroup(Call call) throws ApiError {
        Store.Team team = managedTeam(call);
        int parent = Integer.parseInt(call.require("group_id"));
        if (parent != 0) {
            department(call, team);
        }
        return group(call.store, call.store.contacts.add(team, parent, call.require("name")));
    }

    private static Object delGroup(Call call) throws ApiError {
        Contacts.Department department = department(call, managedTeam(call));
        call.store.contacts.remove(department);
        return group(call.store, department);
    }

    private static Object addGroupMembers(Call call) throws ApiError {
        Store.Team team = managedTeam(call);
        Contacts.Department department = department(call, team);
        for (String id : call.require("_member_ids").split(",")) {
            Store.Account account = member(call, team, id);
            if (!department.members.contains(account)) {
                department.members.add(account);
            }
        }
        return Json.obj();
    }

    /** group_ids: the member's departments from now on; empty leaves them as they are. */
    private static Object updateMember(Call call) throws ApiError {
        Store.Team team = managedTeam(call);
        List<Contacts.Department> groups = new ArrayList<>();
        for (String id : call.param("group_ids").split(",")) {
            if (!id.isEmpty()) {
                Contacts.Department department = call.store.contacts.find(team, Integer.parseInt(id));
                if (department == null) {
                    throw ApiError.api(404, 40402, "No such department: " + id);
                }
                groups.add(department);
            }
        }
        for (String id : call.require("_member_ids").split(",")) {
            Store.Account account = member(call, team, id);
            account.phone = call.param("member_phone");
            set(call.store.contacts.createOrg, account, "1".equals(call.param("enable_create_org")));
            set(call.store.contacts.publishNotice, account, "1".equals(call.param("enable_publish_notice")));
            if (!groups.isEmpty()) {
                for (Contacts.Department department : call.store.contacts.departments) {
                    department.members.remove(account);
                    if (groups.contains(department)) {
                        department.members.add(account);
                    }
                }
            }
        }
        return Json.obj();
    }

    private static void set(java.util.Set<Store.Account> set, Store.Account account, boolean in) {
        if (in) {
            set.add(account);
        } else {
            set.remove(account);
        }
    }

    /** Removes members from the team; what they owned in its libraries goes to _to_member_id. */
    private static Object removeMember(Call call) throws ApiError {
        Store.Team team = managedTeam(call);
        Store.Account heir = member(call, team, call.require("_to_member_id"));
        for (String id : call.require("_member_ids").split(",")) {
            Store.Account account = member(call, team, id);
            if (account == heir || account.account.equals(team.admin)) {
                throw ApiError.api(400, 40002, "This member cannot be removed");
            }
            for (Store.Library library : team.libraries) {
                if ("owner".equals(library.members.remove(account.account))) {
                    library.owner = heir;
                    library.members.put(heir.account, "owner");
                }
            }
            for (Contacts.Department department : call.store.contacts.departments) {
                department.members.remove(account);
            }
            account.team = null;
        }
        return Json.obj();
    }

    /** The team's library roles (EntRoleData): their ids are those of ROLES. */
    static List<Object> roles() {
        List<Object> list = new ArrayList<>();
        for (String role : new String[] {"admin", "editor", "viewer"}) {
            list.add(Json.obj("id", ROLES.indexOf(role), "name", role.substring(0, 1).toUpperCase() + role.substring(1),
                    "admin", "admin".equals(role) ? 1 : 0, "permissions", permissions(role)));
        }
        return list;
    }

    private static List<String> permissions(String role) {
        List<String> permissions = new ArrayList<>(AccountRoutes.permissions(role));
        permissions.add("file_list");
        return permissions;
    }

    /** CompareMount.MemberType order of the roles. */
    private static final List<String> ROLES = java.util.Arrays.asList("owner", "admin", "editor", "", "viewer");

    static Store.Library library(Call call) throws ApiError {
        for (Store.Library library : call.store.librariesOf(call.session.account)) {
            if (String.valueOf(library.orgId).equals(call.param("org_id"))) {
                return library;
            }
        }
        throw ApiError.api(404, 40403, "No such library");
    }

    /** The library of org_id, when the caller may manage it. */
    static Store.Library managedLibrary(Call call) throws ApiError {
        Store.Library library = library(call);
        String role = library.members.get(call.session.account.account);
        if (library.team == null || !("owner".equals(role) || "admin".equals(role))) {
            throw ApiError.api(403, 40303, "Only the library's owner or an administrator may do this");
        }
        return library;
    }

    /** The library's members among _member_ids, as the account names in Library.members. */
    private static List<String> memberNames(Call call, Store.Library library) throws ApiError {
        List<String> names = new ArrayList<>();
        for (String id : call.require("_member_ids").split(",")) {
            for (String name : library.members.keySet()) {
                if (String.valueOf(call.store.findAccount(name).id).equals(id.trim())) {
                    names.add(name);
                }
            }
        }
        if (names.isEmpty()) {
            throw ApiError.api(404, 40401, "No such member");
        }
        return names;
    }

    private static String role(Call call) throws ApiError {
        int roleId = Integer.parseInt(call.require("role_id"));
        if (roleId <= 0 || roleId >= ROLES.size() || ROLES.get(roleId).isEmpty()) {
            throw ApiError.api(400, 40005, "No such role");
        }
        return ROLES.get(roleId);
    }

    /** Team members among _member_ids join the library with role_id; others are listed as errors. */
    private static Object addLibraryMembers(Call call) throws ApiError {
        Store.Library library = managedLibrary(call);
        String role = role(call);
        List<Object> list = new ArrayList<>();
        List<Object> errors = new ArrayList<>();
        for (String id : call.require("_member_ids").split(",")) {
            Store.Account account = member(call, library.team, id);
            if (library.members.containsKey(account.account)) {
                errors.add(Json.obj("member_id", account.id, "member_name", account.name));
            } else {
                library.members.put(account.account, role);
                list.add(Json.obj("member_id", account.id, "member_name", account.name, "role_id", ROLES.indexOf(role)));
            }
        }
        return Json.obj("list", list, "error_list", errors);
    }

    /** A department of a library with its role, as RelativeGroupData reads it. */
    private static Map<String, Object> libraryGroup(Store.Library library, Contacts.Department department, String role) {
        return Json.obj("mount_id", library.mountId, "ent_id", library.team.id, "group_id", department.id,
                "role_id", ROLES.indexOf(role), "name", department.name, "count", department.members.size());
    }

    private static Object addLibraryGroup(Call call) throws ApiError {
        Store.Library library = managedLibrary(call);
        String role = role(call);
        Contacts.Department department = department(call, library.team);
        call.store.contacts.groupsOf(library).put(department, role);
        return libraryGroup(library, department, role);
    }

    /** The department of group_id among those added to the library. */
    private static Contacts.Department addedDepartment(Call call, Store.Library library) throws ApiError {
        Contacts.Department department = department(call, library.team);
        if (!call.store.contacts.groupsOf(library).containsKey(department)) {
            throw ApiError.api(404, 40402, "No such department in the library");
        }
        return department;
    }

    private static Object updateLibraryGroup(Call call) throws ApiError {
        Store.Library library = managedLibrary(call);
        String role = role(call);
        Contacts.Department department = addedDepartment(call, library);
        call.store.contacts.groupsOf(library).put(department, role);
        return libraryGroup(library, department, role);
    }

    private static Object removeLibraryGroup(Call call) throws ApiError {
        Store.Library library = managedLibrary(call);
        Contacts.Department department = addedDepartment(call, library);
        return libraryGroup(library, department, call.store.contacts.groupsOf(library).remove(department));
    }

    private static Object updateLibraryMembers(Call call) throws ApiError {
        Store.Library library = managedLibrary(call);
        String role = role(call);
        List<Object> list = new ArrayList<>();
        for (String name : memberNames(call, library)) {
            if ("owner".equals(library.members.get(name))) {
                throw ApiError.api(400, 40006, "The owner's role cannot change");
            }
            library.members.put(name, role);
            list.add(Json.obj("member_id", call.store.findAccount(name).id, "role_id", ROLES.indexOf(role)));
        }
        return Json.obj("list", list);
    }

    private static Object removeLibraryMembers(Call call) throws ApiError {
        Store.Library library = managedLibrary(call);
        for (String name : memberNames(call, library)) {
            if ("owner".equals(library.members.get(name))) {
                throw ApiError.api(400, 40007, "The owner cannot be removed");
            }
            library.members.remove(name);
        }
        return Json.obj();
    }

    private static Object libraryGroups(Call call) throws ApiError {
        Store.Library library = library(call);
        List<Object> list = new ArrayList<>();
        for (Map.Entry<Contacts.Department, String> group : call.store.contacts.groupsOf(library).entrySet()) {
            list.add(libraryGroup(library, group.getKey(), group.getValue()));
        }
        return Json.obj("list", list);
    }

    /** The members of library org_id that the caller sees; keyword: names containing it. */
    private static Object libraryMembers(Call call) throws ApiError {
        for (Store.Library library : call.store.librariesOf(call.session.account)) {
            if (String.valueOf(library.orgId).equals(call.param("org_id"))) {
                String keyword = call.param("keyword").toLowerCase();
                List<Object> list = new ArrayList<>();
                for (Map.Entry<String, String> entry : library.members.entrySet()) {
                    Store.Account account = call.store.findAccount(entry.getKey());
                    if (account.name.toLowerCase().contains(keyword)) {
                        // -1: the owner (no team role)
                        int roleId = "owner".equals(entry.getValue()) ? -1 : ROLES.indexOf(entry.getValue());
                        list.add(Json.obj("mount_id", library.mountId,
                                "ent_id", library.team == null ? 0 : library.team.id,
                                "member_id", account.id,
                                "user_id", account.account,
                                "member_type", ROLES.indexOf(entry.getValue()),
                                "role_id", roleId,
                                // the roles MemberListAdapter names
                                "role_ids", java.util.Arrays.asList(roleId),
                                "state", 1,
                                "member_letter", account.name.substring(0, 1).toUpperCase(),
                                "member_name", account.name,
                                "member_email", account.email));
                    }
                }
                return Json.obj("list", list);
            }
        }
        throw ApiError.api(404, 40403, "No such library");
    }
}
