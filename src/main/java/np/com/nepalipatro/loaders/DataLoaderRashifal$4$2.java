package np.com.nepalipatro.loaders;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import np.com.nepalipatro.providers.ProviderRashifal;

final class DataLoaderRashifal$4$2 extends TypeToken<List<ProviderRashifal.RashifalObj>> {
    private DataLoaderRashifal$4 outer;

    DataLoaderRashifal$4$2(DataLoaderRashifal$4 outer) {
        super();
        this.outer = outer;
    }
}
