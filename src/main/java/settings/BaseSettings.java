package settings;

/**
 * Base of the setting groups; it holds nothing of its own.
 */
public class BaseSettings {
}
