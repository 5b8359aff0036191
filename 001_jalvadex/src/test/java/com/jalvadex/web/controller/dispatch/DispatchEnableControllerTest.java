package com.jalvadex.web.controller.dispatch;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.jupiter.api.Test;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

class DispatchEnableControllerTest {

    private final MockMvc mvc = MockMvcBuilders.standaloneSetup(new DispatchEnableController()).build();

    @Test
    void switchesDispatchOffAndOn() throws Exception {
        mvc.perform(post("/dispatch/enable").content("0")).andExpect(status().isOk());
        mvc.perform(get("/dispatch/getEnable")).andExpect(content().string("0"));
        mvc.perform(post("/dispatch/enable").content("1")).andExpect(status().isOk());
        mvc.perform(get("/dispatch/getEnable")).andExpect(content().string("1"));
    }
}
