-- Schema and seed rows of the database asset (gtdappdb.sqlite) that GtdDatabaseHelper copies on
-- first run; the build turns this file into the asset with sqlite3. Its triggers come from the
-- Trigger_* strings, which the helper creates after the copy.
PRAGMA user_version = 28;

CREATE TABLE GTDItems (
    _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
    title TEXT,
    notes TEXT,
    completed INTEGER DEFAULT (0),
    completed_date_time INTEGER DEFAULT (0),
    project_gtditem_id INTEGER DEFAULT (0),
    gtd_list_item_id INTEGER DEFAULT (1),
    project_backlog_index INTEGER DEFAULT (0),
    priority_id INTEGER DEFAULT (0),
    due_date INTEGER DEFAULT (0),
    due_time_present INTEGER DEFAULT (0),
    start_date INTEGER DEFAULT (0),
    start_time_present INTEGER DEFAULT (0),
    waiting_for TEXT,
    completed_date INTEGER DEFAULT (0),
    created_date INTEGER DEFAULT (0),
    modified_date INTEGER DEFAULT (0),
    outcomes TEXT,
    project_status INTEGER DEFAULT (0),
    horizon_level INTEGER DEFAULT (213),
    reminder_id INTEGER DEFAULT (226),
    repeat_id INTEGER DEFAULT (221),
    reminder_time INTEGER DEFAULT (0),
    list_index INTEGER DEFAULT (1),
    toodledo_id INTEGER DEFAULT (0),
    toodledo_status INTEGER DEFAULT (-1),
    toodledo_context INTEGER DEFAULT (0),
    toodledo_parent INTEGER DEFAULT (0),
    toodledo_reminder_sync INTEGER DEFAULT (1),
    toodledo_repeat_sync INTEGER DEFAULT (1),
    toodledo_priority_sync INTEGER DEFAULT (1),
    repeat_weekdays TEXT DEFAULT (''),
    repeat_period_number INTEGER DEFAULT (0),
    repeat_period_type INTEGER DEFAULT (-1),
    repeat_from_period INTEGER DEFAULT (0),
    area_id INTEGER DEFAULT (0),
    everytask_id INTEGER DEFAULT (0),
    everytask_project_id INTEGER DEFAULT (0),
    everytask_area_id INTEGER DEFAULT (0)
);

CREATE TABLE ListItems (
    _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
    item_type_id INTEGER NOT NULL,
    value TEXT,
    order_col INTEGER,
    has_changed INTEGER DEFAULT (1),
    toodledo_id INTEGER DEFAULT (0),
    everytask_id INTEGER DEFAULT (0),
    has_changed_sync INTEGER DEFAULT (1)
);

CREATE TABLE GTDItemProperty (
    _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
    gtditem_id INTEGER NOT NULL,
    list_item_id INTEGER NOT NULL
);

CREATE TABLE FilterItems (
    _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
    list_item_id INTEGER NOT NULL
);

CREATE TABLE DeletedItems (_id INTEGER PRIMARY KEY NOT NULL, item_id INTEGER NOT NULL, toodledo_id INTEGER NOT NULL, gtd_list_item_id INTEGER DEFAULT (0), horizon_level INTEGER DEFAULT (0));
CREATE TABLE DeletedListItems (_id INTEGER PRIMARY KEY NOT NULL, item_id INTEGER NOT NULL, toodledo_id INTEGER NOT NULL, item_type_id INTEGER NOT NULL);
CREATE TABLE SyncDeletedItems (_id INTEGER PRIMARY KEY NOT NULL, item_id INTEGER NOT NULL, everytask_id INTEGER NOT NULL);
CREATE TABLE SyncDeletedListItems (_id INTEGER PRIMARY KEY NOT NULL, item_id INTEGER NOT NULL, everytask_id INTEGER NOT NULL);

-- Lists (type 1), in ListType's order.
INSERT INTO ListItems (_id, item_type_id, value, order_col) VALUES (1, 1, 'Inbox', 1);
INSERT INTO ListItems (_id, item_type_id, value, order_col) VALUES (2, 1, 'Next', 2);
INSERT INTO ListItems (_id, item_type_id, value, order_col) VALUES (4, 1, 'Waiting', 3);
INSERT INTO ListItems (_id, item_type_id, value, order_col) VALUES (11, 1, 'Scheduled', 4);
INSERT INTO ListItems (_id, item_type_id, value, order_col) VALUES (13, 1, 'Planned', 5);
INSERT INTO ListItems (_id, item_type_id, value, order_col) VALUES (3, 1, 'Sometime', 6);
INSERT INTO ListItems (_id, item_type_id, value, order_col) VALUES (5, 1, 'Projects', 7);
INSERT INTO ListItems (_id, item_type_id, value, order_col) VALUES (12, 1, 'Horizons', 8);
-- Priorities (type 3).
INSERT INTO ListItems (_id, item_type_id, value, order_col) VALUES (15, 3, 'High', 1);
INSERT INTO ListItems (_id, item_type_id, value, order_col) VALUES (16, 3, 'Medium', 2);
INSERT INTO ListItems (_id, item_type_id, value, order_col) VALUES (17, 3, 'Low', 3);
INSERT INTO ListItems (_id, item_type_id, value, order_col) VALUES (18, 3, 'None', 4);
-- Sort fields (type 5).
INSERT INTO ListItems (_id, item_type_id, value, order_col) VALUES (201, 5, 'Title', 1);
INSERT INTO ListItems (_id, item_type_id, value, order_col) VALUES (202, 5, 'Priority', 2);
INSERT INTO ListItems (_id, item_type_id, value, order_col) VALUES (203, 5, 'Due Date', 3);
INSERT INTO ListItems (_id, item_type_id, value, order_col) VALUES (204, 5, 'Start Date', 8);
INSERT INTO ListItems (_id, item_type_id, value, order_col) VALUES (205, 5, 'Completed Date', 9);
INSERT INTO ListItems (_id, item_type_id, value, order_col) VALUES (206, 5, 'Context', 4);
INSERT INTO ListItems (_id, item_type_id, value, order_col) VALUES (207, 5, 'Project', 6);
INSERT INTO ListItems (_id, item_type_id, value, order_col) VALUES (208, 5, 'Tags', 5);
INSERT INTO ListItems (_id, item_type_id, value, order_col) VALUES (209, 5, 'Waiting For', 7);
INSERT INTO ListItems (_id, item_type_id, value, order_col) VALUES (210, 5, 'Last Modified Date', 10);
-- Project status (type 6) and horizon levels (type 7).
INSERT INTO ListItems (_id, item_type_id, value) VALUES (216, 6, 'Active');
INSERT INTO ListItems (_id, item_type_id, value) VALUES (217, 6, 'On Hold');
INSERT INTO ListItems (_id, item_type_id, value) VALUES (218, 7, 'Areas');
INSERT INTO ListItems (_id, item_type_id, value) VALUES (219, 7, 'Goals');
INSERT INTO ListItems (_id, item_type_id, value) VALUES (220, 7, 'Vision');
-- Repeat (type 8) and reminders (type 9).
INSERT INTO ListItems (_id, item_type_id, value) VALUES (221, 8, 'Once');
INSERT INTO ListItems (_id, item_type_id, value) VALUES (222, 8, 'Once a Day');
INSERT INTO ListItems (_id, item_type_id, value) VALUES (223, 8, 'Once a Week');
INSERT INTO ListItems (_id, item_type_id, value) VALUES (224, 8, 'Once a Month');
INSERT INTO ListItems (_id, item_type_id, value) VALUES (225, 8, 'Once a Year');
INSERT INTO ListItems (_id, item_type_id, value) VALUES (226, 9, 'Off');
INSERT INTO ListItems (_id, item_type_id, value) VALUES (227, 9, 'On Time');
INSERT INTO ListItems (_id, item_type_id, value) VALUES (228, 9, '5 min before');
INSERT INTO ListItems (_id, item_type_id, value) VALUES (229, 9, '10 min before');
INSERT INTO ListItems (_id, item_type_id, value) VALUES (230, 9, '30 min before');
INSERT INTO ListItems (_id, item_type_id, value) VALUES (231, 9, '1 hour before');
INSERT INTO ListItems (_id, item_type_id, value) VALUES (232, 9, '1 day before');
-- Seed rows are not changes to sync.
UPDATE ListItems SET has_changed = 0, has_changed_sync = 0;
