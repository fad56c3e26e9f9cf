create index idx_{SENDTABLE}_fetch on {SENDTABLE} (stat, msg_type, request_time);
