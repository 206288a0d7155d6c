package es.galdaro.pmandroidutils;

public final class R {
}
