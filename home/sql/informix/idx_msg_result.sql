create index idx_{LOGTABLE}_mseq on {LOGTABLE} (mseq);
