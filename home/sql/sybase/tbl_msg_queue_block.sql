# destinations that must not receive a message type (1 SMS, 2 MMS, 3 Kakao)
create table {BLOCKTABLE} (
    dstaddr         varchar(20) not null,
    msg_type        char(1) not null,
    primary key (dstaddr, msg_type)
);
