create index idx_{SENDTABLE}_fetch on {SENDTABLE} (stat, msg_type, request_time);
# routed rows (RepDbms) and new rows take their mseq from this sequence; it is made here,
# after the table, so that one left over from a dropped table does not stop the table
create sequence {SENDTABLE}_seq;
