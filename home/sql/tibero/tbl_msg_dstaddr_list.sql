# destinations of a broadcast (dongbo) message, by its dkey
create table {DONGBOTABLE} (
    dkey            varchar2(20) not null,
    dstaddr         varchar2(20) not null,
    stat            char(1) default '0',
    scnt            number(10) default 0,
    srepcnt         number(10) default 0,
    primary key (dkey, dstaddr)
);
