/*
 * Stand-in for the anchor server's identity: the key and certificate chain it signs with and
 * serves TLS with, issued by a test CA made for this project (root and intermediate also ship as
 * the DH app's raw resources root and intermediate). The leaf names the host anchor.lan and
 * 127.0.0.1; all three are valid from 2020 to 2060. Test material only.
 */
package standin.anchor;

final class AnchorIdentity
{
    private AnchorIdentity()
    {
    }

    /** PKCS#8 RSA key of the leaf certificate. */
    static final String KEY = """
            -----BEGIN PRIVATE KEY-----
            MIIEvAIBADANBgkqhkiG9w0BAQEFAASCBKYwggSiAgEAAoIBAQCjz+lNTv6wd/1j
            QEp2jmiZEDf+j1VqYKGYdWh5JSkh5fBnxOAvzt6CNTg4D6GoNGmIAxicA/dK6cWo
            UxLrmw2MxLdiy8cf3h7CxjNrNRg9xw+wY3v4g1XvYnTkA8EMd8uJreQwsZF2Ki/G
            ofBNr3o4RB27XO+qQmOmG5HYjENdDAS8BkuUGoH4Qg6I5aVTWkWJrtctUzr11iBq
            NP6c3wL3fxAo1xB49rApXsZydy1Hsepy+uDAL8IjBFulOtX2t/dCtGAMosJkODq6
            Em4ouOTVmRMGoVtNrgVnGrma3IwUdPiRmQPquGa4wpVnPiDdvXn9rIVyW4Qiei/p
            47Kr7lWvAgMBAAECggEARa6diZs+0AZarSueAUyWxfWWPBzwsq2kT9wxssbR9m9/
            kkS3MN8I286TuZU8qPaSpZ7bixJM0Xsb73xXIg3095p+f/I7JB0ybJwvJz2QsEbL
            L7dB9va3SXtSSeQm7IzQ8iIcXXJLdD6B0Db2p7Urgl/HXfosoPpYtUIpCjqwNRXH
            K+UMI2mP6aT9CdKACEZo+kRVImTysSdEZP8FIceSG3NO73t5/ErdMno521zBWWsK
            3MglqUAF4YTC6cqpOcC6QPIn2KfbXs0leoc+nmdf/Gv2a3+1iuoNvNQm7y4STj4f
            LBFPo+rzN1EA2lgBhv8FZVFY7NmwxdLspd6WcgoaEQKBgQDZfkyfuwbNQ6WLxIzn
            rrQY1cI0Ko7svkXDdLAFiMaH1eopzfD4JDN8fUm+C8U7WK0ivQ2iBN3B8qF/VlSM
            cWVH4/DKiwMJ6E1gcgb8eRgibtufpOa11h27pAzaMFHy1JtzpwqLY4ESPwUmqaUQ
            Rv9Dli+T9tJ0zej+oZVRe1zz3QKBgQDA0I6tQgWD7vN3X25ggN5cvcsIcCcC6qYJ
            8YoYiBsEONaJEXgEBU31rO6p6ci6+1am6Ts4zhyCY073beejDMoB1df7JzsAsSxc
            VQp/NNpjMfnK9FwlI9HPo9oQreEbIQcuilo0YUkUSOv8+ItF+AVzGZLjW4SshvJ4
            sxK+QvJs+wKBgEROtXQJQlafY1PlVDfDl86g/BB0OVVDYRfFAy+JyIiK97NPedoF
            TKJRmyJ0Aerkq+PYKnrzOk6ajHw4ue8uAhg1D8AdLsQi0IJ07ZrH0XunA5U9LjR3
            3fi7ykmQmXxBp90H3njutG/tmQmOiEf3dF5eweyfvXNv5DhsuT/RFd2FAoGAHkzo
            DwwwB7K2ag0CMIIv740X6gSN7ORpIWjm1cIV1M0F0dZ/8MnQnYoGm4cUt2WmEWbX
            mq6xRkBK+ZE49KOe3zj2zw40NICjQwNOOf1ZUHtbEOzjyiZd426RZ0ub84J2OXce
            g9rB/EEVbNS2NlGqsZLURYxtRhuS4SrrCCFHLZ8CgYA88b09ZLFK9ryXOaEBnzJK
            kpyVD+c5Wx6V7IbKwF+qc5Hpfn2YbeulEgNWYHoxB9ZSv3haaKYJiq9f0JcY3TIV
            rne0u1TpoDObb7iD34IF1dh1OhlSdIYfmQK5dmUVpEpkTURARU9t3XC74B5awd5T
            KY7MwnkOkRmTrVvz/dMUFQ==
            -----END PRIVATE KEY-----
            """;

    static final String LEAF = """
            -----BEGIN CERTIFICATE-----
            MIIDjjCCAnagAwIBAgIBAzANBgkqhkiG9w0BAQsFADBHMSQwIgYDVQQDDBtBbmNo
            b3IgVGVzdCBJbnRlcm1lZGlhdGUgQ0ExHzAdBgNVBAoMFlN0YW5kLWluIGFuY2hv
            ciBzZXJ2ZXIwIBcNMjAwMTAxMDAwMDAwWhgPMjA2MDAxMDEwMDAwMDBaMDYxEzAR
            BgNVBAMMCmFuY2hvci5sYW4xHzAdBgNVBAoMFlN0YW5kLWluIGFuY2hvciBzZXJ2
            ZXIwggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQCjz+lNTv6wd/1jQEp2
            jmiZEDf+j1VqYKGYdWh5JSkh5fBnxOAvzt6CNTg4D6GoNGmIAxicA/dK6cWoUxLr
            mw2MxLdiy8cf3h7CxjNrNRg9xw+wY3v4g1XvYnTkA8EMd8uJreQwsZF2Ki/GofBN
            r3o4RB27XO+qQmOmG5HYjENdDAS8BkuUGoH4Qg6I5aVTWkWJrtctUzr11iBqNP6c
            3wL3fxAo1xB49rApXsZydy1Hsepy+uDAL8IjBFulOtX2t/dCtGAMosJkODq6Em4o
            uOTVmRMGoVtNrgVnGrma3IwUdPiRmQPquGa4wpVnPiDdvXn9rIVyW4Qiei/p47Kr
            7lWvAgMBAAGjgZMwgZAwDAYDVR0TAQH/BAIwADAOBgNVHQ8BAf8EBAMCBaAwEwYD
            VR0lBAwwCgYIKwYBBQUHAwEwGwYDVR0RBBQwEoIKYW5jaG9yLmxhbocEfwAAATAd
            BgNVHQ4EFgQUrs+FkTtOMQQVCNPZjz6TJ3XJlRQwHwYDVR0jBBgwFoAUkDnjjGgy
            dSo1CPQH0HtjY7mfoUIwDQYJKoZIhvcNAQELBQADggEBABedjhIx/CvezAgw0KJt
            IFrB/WTdffLU2nrnMtVumC/qjB4zl9VmHoOmw5z6xLSjV69/sGbPa4W/BEPTvzgY
            GlQDb5QJ5ngUmIGy4Y8G0K+AYHSBe4wTCOZrXq7nR0aa/TyilhyX0JziPe73tPSY
            DCEPC6k+3VDk6+jMInUm+F6dnJ+pvBtyNkKD3Zn5pgO8zaMefGs+U1B7D9Fedevv
            MrbIBDCnDe0Zftw9XXhzraZEJl/PIfbVhq3VwjXgWoTgUpnYFF7rx/U+mtAlvZYh
            uAyAka2vSTW0jhAKJbcdh5tUSSNvCBtqQdDieCcy/WDmcYxcqmccXHhKLZ+vB2tg
            nwE=
            -----END CERTIFICATE-----
            """;

    static final String INTERMEDIATE = """
            -----BEGIN CERTIFICATE-----
            MIIDaTCCAlGgAwIBAgIBAjANBgkqhkiG9w0BAQsFADA/MRwwGgYDVQQDDBNBbmNo
            b3IgVGVzdCBSb290IENBMR8wHQYDVQQKDBZTdGFuZC1pbiBhbmNob3Igc2VydmVy
            MCAXDTIwMDEwMTAwMDAwMFoYDzIwNjAwMTAxMDAwMDAwWjBHMSQwIgYDVQQDDBtB
            bmNob3IgVGVzdCBJbnRlcm1lZGlhdGUgQ0ExHzAdBgNVBAoMFlN0YW5kLWluIGFu
            Y2hvciBzZXJ2ZXIwggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQC3xJ0Y
            hXd6f8dKod3XK297y52Osu6ga0e4stct0E0FW2MRRkcfcOz/T7c7voYljvpL7fE8
            nkKHppgnJi7dYI2U0sB5u6M8hXW3aL8ndlWb3Ozze8TOhjDumIIEGoyZyooXhc/p
            OFScqM96ZQhYA4ktpVrr/ZHt0WTh7zOMKcTtNA9Gr5nQQ35JWhXfLw1ZV8mZqoND
            43M52PLrtVGfJ5eM04RVOxh1Q0NzwmWysYxX7emyJXg3aOPupvvoHoKB6Tqtn0bm
            4CdDE6ZzmDgoF9oeFJ/HA2XNtbh91AHdxUi2Y1nAyel2cXLVQRgCOTYMAkepeHXH
            /q6aScQqAiV65DbzAgMBAAGjZjBkMBIGA1UdEwEB/wQIMAYBAf8CAQAwDgYDVR0P
            AQH/BAQDAgEGMB0GA1UdDgQWBBSQOeOMaDJ1KjUI9AfQe2NjuZ+hQjAfBgNVHSME
            GDAWgBR0/bYka7C9ZKk2IR0PrFipCUb+2zANBgkqhkiG9w0BAQsFAAOCAQEAe0VR
            VDYReTm7vauo2zrX2A730Kfgv9BWKGetQ2NeaEhrofvvR+/l/EMIWso+SNThmeri
            6diILQGN8RKSd/D3+w0kROfjH/79+vOyz/wGfp//lPTg98NurG01IsRBKjxYPEMq
            gqx45LDIX5hb8xO2OK5oDcP/K43iHPgqcufRG3W24/yicciiigAZGVApUxTDmqBl
            20ygQJJAFS9t9vWqgYVbhSZhaLdVgbxjWebqwmHCZMg5NvZKy8LocZ5YX/nVpglO
            t4NgMiqPEO/oIHDFPI+pDMt6tdDYQVbAeCX7ooMjEiamu8Zz28r1e/tTGTKdIOpf
            ynHk5CkZsgIFyBVgVQ==
            -----END CERTIFICATE-----
            """;

    static final String ROOT = """
            -----BEGIN CERTIFICATE-----
            MIIDPTCCAiWgAwIBAgIBATANBgkqhkiG9w0BAQsFADA/MRwwGgYDVQQDDBNBbmNo
            b3IgVGVzdCBSb290IENBMR8wHQYDVQQKDBZTdGFuZC1pbiBhbmNob3Igc2VydmVy
            MCAXDTIwMDEwMTAwMDAwMFoYDzIwNjAwMTAxMDAwMDAwWjA/MRwwGgYDVQQDDBNB
            bmNob3IgVGVzdCBSb290IENBMR8wHQYDVQQKDBZTdGFuZC1pbiBhbmNob3Igc2Vy
            dmVyMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAjTQhtgR3XWmbEI25
            jRT0PBKlpV4DFZO9sZezIAQNsb2Fem2lBdYt0asGF2owR4FFnysiMEsoG/AdNHRZ
            UsZ9axqIZmMn55d3voD/2PQTQZZDgqcCGw7EbmPpawBKk19ZU0zmWnRRDuRDSxb6
            IWstLRkYoASuhnLfzQcXFRKP7egh/zesTBkEJt1KANdHlBgA/2rqW4bN/8KEAFKr
            hRyXBHNook7oJTlv0DIRRJMU2/ECcCQ9W4LRNiFhJO5Ig8qpjY8JuIBcdDdVg3nu
            1VMIHQ0UbWoGAr3ceva3n2As9B6pqR8tKIuVtI78Vy3kBa3/cRze/7ubMiTkDVyv
            rRtF7QIDAQABo0IwQDAPBgNVHRMBAf8EBTADAQH/MA4GA1UdDwEB/wQEAwIBBjAd
            BgNVHQ4EFgQUdP22JGuwvWSpNiEdD6xYqQlG/tswDQYJKoZIhvcNAQELBQADggEB
            AEP15/yFvfo4U+nDLnChsh9UiCneOPfLD9Nb/07NzyUE7IEn/ijM0e+THm69vv/M
            ACsnGvFVCu3/Aa6aZ067MK/Y40R7dw3AkBgNzf+ePGU0CJJBIhKDsCoq/xCkrQPX
            ibtQgvGSdUnl+dH+HDuKJ0rPvRG3cvCbMadyjj/xwlD4Xp+EVngx+uTA7pSwH/DR
            vxFfdNkXTh5B1ZZco/oDMih7j+PLDET6P/olwL5nTzzj4U6DEMkxR6lNzFmUnK42
            M73FK0/XCPsGw3XKhCVy3eLk0bT++u15oQGry7vd5titQOGR7V+THlObzB+z0CjJ
            JcPIOsjO5wCMueI5/Nu0B98=
            -----END CERTIFICATE-----
            """;
}
