package com.zalvodor.res;

final class MajorityStep extends AbstractIndexer {
    MajorityStep() { super(null); }
    int compute(int accumulatorHash, int messageWord, int keyWord) {
        // Takes accumulatorHash bits where a keyWord bit is 1 and messageWord bits where it is 0
        // (MD5's second round function).
        return messageWord ^ (keyWord & (accumulatorHash ^ messageWord));
    }
}
