# destinations of a broadcast (dongbo) message, by its dkey
create table {DONGBOTABLE} (
    dkey            varchar(20) not null,
    dstaddr         varchar(20) not null,
    stat            char(1) default '0' null,
    scnt            int default 0 null,
    srepcnt         int default 0 null,
    primary key (dkey, dstaddr)
);
