package com.dortatix.diagnostics.General;

import com.dortatix.diagnostics.GenericTestActivity;
import com.dortatix.diagnostics.MCERunnable;
import com.dortatix.diagnostics.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Loads every core at once with the same work (counting the primes below testParam01, 200000)
 * and passes when each core gives the right count and all finish before the timeout. The time
 * taken (ms) goes out as Extra.
 */
public class CpuTest extends GenericTestActivity {
    private ExecutorService m_workers;
    private Thread m_runner;

    @Override
    public void InitTestDefaultParams() {
        super.InitTestDefaultParams();
        m_testParam1 = 200000;
    }

    @Override
    protected int titleRes() { return R.string.cpu_test_header; }

    @Override
    protected int instructionsRes() { return R.string.cpu_test_instructions; }

    @Override
    protected String iconName() { return "icongeneral.svg"; }

    @Override
    protected int defaultTimeout() { return 30; }

    /** Sieve of Eratosthenes: the reference count. */
    static int sieveCount(int limit) {
        boolean[] composite = new boolean[Math.max(limit, 2)];
        int count = 0;
        for (int i = 2; i < limit; i++) {
            if (!composite[i]) {
                count++;
                for (long j = (long) i * i; j < limit; j += i) {
                    composite[(int) j] = true;
                }
            }
        }
        return count;
    }

    /** Trial division: the load each core runs. */
    static int trialCount(int limit) {
        int count = 0;
        for (int n = 2; n < limit && !Thread.currentThread().isInterrupted(); n++) {
            boolean prime = true;
            for (int d = 2; (long) d * d <= n; d++) {
                if (n % d == 0) {
                    prime = false;
                    break;
                }
            }
            if (prime) {
                count++;
            }
        }
        return count;
    }

    @Override
    protected void startTest() {
        final int limit = intParam("testParam01", 200000);
        final int cores = Runtime.getRuntime().availableProcessors();
        m_workers = Executors.newFixedThreadPool(cores);
        m_runner = new Thread(new MCERunnable(mThrowableHandler) {
            @Override
            public void mce_run() {
                long start = System.currentTimeMillis();
                List<Future<Integer>> results = new ArrayList<>();
                for (int i = 0; i < cores; i++) {
                    results.add(m_workers.submit(() -> trialCount(limit)));
                }
                int expected = sieveCount(limit);
                boolean pass = true;
                try {
                    for (Future<Integer> result : results) {
                        pass &= result.get() == expected;
                    }
                } catch (Exception e) {
                    return;
                }
                m_extra = String.valueOf(System.currentTimeMillis() - start);
                TestDone(pass, false);
            }
        });
        m_runner.start();
    }

    @Override
    protected void stopTest() {
        if (m_workers != null) {
            m_workers.shutdownNow();
        }
        if (m_runner != null) {
            m_runner.interrupt();
        }
    }
}
