/*
 * Drives the demo endpoints through MockMvc and checks captured console output for the logging
 * aspect's behavior. Each request must log its arguments and its result with a response time, both
 * under the same 32-character request id and with the URI as tag. LogDetail must be empty again
 * afterwards. Failures must propagate, and an exception line must be written for ordinary
 * exceptions but not for system ones. A separate test checks the hutool factory's prefix directly.
 */
package my.brametec.util.aspect;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import cn.hutool.log.LogFactory;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import my.brametec.demo.DemoController;
import my.brametec.util.log.LogDetail;
import my.brametec.util.log.PlusLogFactoryHutool;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest
@AutoConfigureMockMvc
@ExtendWith(OutputCaptureExtension.class)
class LogAspectTest {

    @Autowired
    private MockMvc mockMvc;

    @Test
    void requestAndPostMappingsAreLoggedUnderOneRequestId(CapturedOutput output) throws Exception {
        mockMvc.perform(get("/hello").param("name", "Ann")).andExpect(content().string("hello Ann"));
        // Arguments are expected as a JSON array of the handler's parameter values.
        assertOneRequest(output.getOut(), "/hello", "[\"Ann\"]", "hello Ann");

        mockMvc.perform(post("/person").contentType(MediaType.APPLICATION_JSON).content("{\"name\":\"Bob\"}"))
                .andExpect(content().json("{\"name\":\"Bob\"}"));
        // The result is expected in Lombok toString form rather than JSON.
        assertOneRequest(output.getOut(), "/person", "[{\"name\":\"Bob\"}]", "Person(name=Bob)");
    }

    @Test
    void exceptionIsRethrownAndLoggedUnlessSystemException(CapturedOutput output) {
        // MockMvc wraps the handler's exception, so the test checks the root cause rather than the
        // thrown exception itself.
        Exception failed = assertThrows(Exception.class, () -> mockMvc.perform(get("/fail")));
        assertThat(failed).hasRootCauseInstanceOf(IllegalStateException.class);
        assertThat(output.getOut()).contains("方法" + DemoController.class.getName() + "出现异常");
        assertReset();

        Exception refused = assertThrows(Exception.class, () -> mockMvc.perform(post("/refuse")));
        assertThat(refused).hasRootCauseInstanceOf(DemoController.RefusedException.class);
        // Output accumulates within a test. Splitting on the marker with limit -1 gives two parts
        // only when the marker appears exactly once, from /fail, so /refuse must have added none.
        assertThat(output.getOut().split("出现异常", -1)).hasSize(2);
        assertReset();
    }

    @Test
    void hutoolLogWritesThroughSlf4jWithRequestIdAndTag(CapturedOutput output) {
        LogDetail.get().setRequsetId("id42");
        LogDetail.get().setTag("/tag");
        LogFactory.setCurrentLogFactory(new PlusLogFactoryHutool()).getLog("plus.test").warn("value={}", 7);
        // Reset by hand because this test sets the thread-local directly, outside any request.
        LogDetail.get().setRequsetId("");
        LogDetail.get().setTag("");
        assertThat(output.getOut()).containsPattern("WARN .* plus\\.test +: \\[id42\\]\\[/tag\\] value=7");
    }

    private void assertOneRequest(String out, String uri, String argsJson, String result) {
        // Captures the 32-word-character request id from the argument line, so the result line can
        // be matched against the same id.
        Matcher args = Pattern.compile("\\[(\\w{32})\\]\\[" + uri + "\\] 请求参数=" + Pattern.quote(argsJson)).matcher(out);
        assertThat(args.find()).isTrue();
        // The \d+ms part accepts any elapsed time.
        assertThat(out).containsPattern("\\[" + args.group(1) + "\\]\\[" + uri + "\\] 返回结果=" + Pattern.quote(result) + ",响应时间=\\d+ms");
        assertReset();
    }

    /**
     * MockMvc runs the request on the test thread, so this confirms the thread-local was cleared
     * once the request finished.
     */
    private void assertReset() {
        assertThat(LogDetail.get().getTag()).isEmpty();
        assertThat(LogDetail.get().getRequsetId()).isEmpty();
    }
}
