package com.tencent.tme.live.option;

/**
 * Interface used by entities that might need access to an {@link OptionHelper}.
 * 
 */
public interface OptionHelperAware {

    /**
     * Sets the {@code OptionHelper} used as information source for reading different options.
     *
     * @param optionHelper The {@code OptionHelper} implementation to use.
     */
    void setOptionHelper(OptionHelper optionHelper);
}
