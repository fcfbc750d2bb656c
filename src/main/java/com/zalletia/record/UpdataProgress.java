/*
 * Callback that receives a progress length value.
 */
package com.zalletia.record;

interface UpdataProgress {

    void  updataProgress(int lenght);
}
