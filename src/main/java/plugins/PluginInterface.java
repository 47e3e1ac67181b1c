package plugins;

/**
 * The type of the plugins CallbackHelper.loadImplementations loads from the class path
 * (resources named "mockito-extensions/plugins.PluginInterface").
 */
public interface PluginInterface {
}
