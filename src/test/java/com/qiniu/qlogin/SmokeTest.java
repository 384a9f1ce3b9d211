package com.qiniu.qlogin;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SmokeTest extends LoginTestBase {
    @Test
    public void chuanglanPreMobile() throws Exception {
        registerApp("app1", "secret1", "chuanglan");
        sim("46001", "18612345678");
        init("app1", "secret1");
        Answer<Void> answer = new Answer<>();
        QAuth.preMobile(answer);
        assertEquals("ok:null", answer.await());
    }
}
