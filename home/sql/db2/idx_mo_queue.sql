create index idx_{TABLENAME}_recv on {TABLENAME} (recv_time);
