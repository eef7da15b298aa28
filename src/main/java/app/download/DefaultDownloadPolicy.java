package app.download;

import c.f.a.q;

import java.util.Set;

public class DefaultDownloadPolicy extends q {

    /**
     * Both overrides ignore their arguments and always return fixed values.
     */
    @Override
    public Integer P(c.f.b.e_2.c_2 download, long time) {
        return 50;
    }

    @Override
    public c.f.b.e_2.a_2 t0(c.f.b.e_2.c_2 download, Set<? extends c.f.b.e_2.a_2> cause) {
        return c.f.b.e_2.a_2.PARALLEL;
    }
}
