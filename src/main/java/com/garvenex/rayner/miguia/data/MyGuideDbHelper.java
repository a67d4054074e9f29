/*
 * Creates, opens and migrates the local SQLite database, then seeds it. onCreate builds six
 * tables, each with an integer _id primary key and a unique text uid. The link tables
 * PlaceCategory, Favorite and Rating get foreign keys to their parents' uid with ON DELETE
 * CASCADE. onCreate then inserts six fixed categories and sample places linked to them, and starts
 * a topic task. onOpen switches on foreign key enforcement for writable connections, and any
 * upgrade drops every table, forgets the stored user id and rebuilds from scratch.
 */
package com.garvenex.rayner.miguia.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.preference.PreferenceManager;

import com.garvenex.rayner.miguia.FirebaseTopicAsyncTask;
import com.garvenex.rayner.miguia.model.Category;
import com.garvenex.rayner.miguia.model.Place;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * SQLiteOpenHelper calls onCreate the first time the file is opened and onUpgrade when the stored
 * version is below DATABASE_VERSION; onOpen runs after either of them on every open.
 */
public class MyGuideDbHelper extends SQLiteOpenHelper {

    // If you change the database schema, you must increment the database version.
    public static final int DATABASE_VERSION = 2;
    /**
     * Name of the file in the app's database directory; a different name would start from an empty
     * database.
     */
    public static final String DATABASE_NAME = "MyGuide.db";
    /**
     * Fragments for building CREATE TABLE strings; each type begins with a space so it can be
     * appended directly after a column name.
     */
    private static final String INTERGER_TYPE = " INTEGER";
    private static final String TEXT_TYPE = " TEXT";
    private static final String REAL_TYPE = " REAL";
    private static final String COMMA_SEP = ",";
    private static final String PRIMARY_KEY = " PRIMARY KEY";
    /**
     * Kept for onUpgrade, which clears a preference, and for the topic task started after seeding.
     */
    private final Context context;

    /**
     * The Context goes to SQLiteOpenHelper and is also kept; the database file is not opened until
     * a readable or writable database is first requested.
     */
    public MyGuideDbHelper(Context c) {
        super(c, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = c;
    }

    public Context getContext() {
        return context;
    }

    /**
     * SQLite ignores REFERENCES clauses unless foreign keys are switched on for each connection,
     * so this runs on every open. Read-only connections are skipped because they cannot delete
     * rows and so cannot trigger cascades.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if (!db.isReadOnly()) {
            // Enable foreign key constraints
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                db.setForeignKeyConstraintsEnabled(true);
            } else {
                db.execSQL("PRAGMA foreign_keys=ON");
            }
        }

    }

    /**
     * SQLiteOpenHelper runs this inside a transaction, so an exception from any execSQL or
     * insertOrThrow below rolls back the whole creation and seeding.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //FORMAT
        String FORMAT = " REFERENCES %s(%s) ON DELETE CASCADE ";
        // Each fragment becomes, for example, " REFERENCES Place(uid) ON DELETE CASCADE ". It is
        // appended after a column's type so that deleting the parent row removes the child rows
        // that name its uid.
        String ID_PLACE = String.format(FORMAT, MyGuideContract.PlaceEntry.TABLE_NAME, MyGuideContract.ColumnNameId);
        String ID_CATEGORY = String.format(FORMAT, MyGuideContract.CategoryEntry.TABLE_NAME, MyGuideContract.ColumnNameId);
        String ID_USER = String.format(FORMAT, MyGuideContract.UserEntry.TABLE_NAME, MyGuideContract.ColumnNameId);

        String CREATION = "CREATE TABLE ";
        // Closes every column list. The table-level UNIQUE on uid makes uid a valid parent key for
        // the REFERENCES clauses, and it makes a second insert with the same uid fail.
        String UNIQUE_CONSTRAIN = ",UNIQUE (" + MyGuideContract.ColumnNameId + ") )";

        // uid is TEXT NOT NULL and separate from _id, which stays the auto-numbered rowid.
        String SQL_CREATE_USER =
                CREATION + MyGuideContract.UserEntry.TABLE_NAME + " (" +
                        MyGuideContract.UserEntry._ID + INTERGER_TYPE + PRIMARY_KEY + COMMA_SEP +
                        MyGuideContract.ColumnNameId + TEXT_TYPE + " NOT NULL" + COMMA_SEP +
                        MyGuideContract.UserEntry.NAME + TEXT_TYPE + COMMA_SEP +
                        MyGuideContract.UserEntry.LASTNAME + TEXT_TYPE + COMMA_SEP +
                        MyGuideContract.UserEntry.EMAIL + TEXT_TYPE + COMMA_SEP +
                        MyGuideContract.UserEntry.USERNAME + TEXT_TYPE + COMMA_SEP +
                        MyGuideContract.UserEntry.PASSWORD + TEXT_TYPE + COMMA_SEP +
                        MyGuideContract.UserEntry.PUSHNOTIF + INTERGER_TYPE + COMMA_SEP +
                        MyGuideContract.UserEntry.EMAILNOTIF + INTERGER_TYPE + UNIQUE_CONSTRAIN;
        // Parents come first: User, Place and Category are created before the tables that
        // reference them.
        db.execSQL(SQL_CREATE_USER);

        // latitude, longitude and rating_total are REAL, so numeric text such as "41.38" put into
        // them is stored as a number through SQLite's type affinity.
        String SQL_CREATE_PLACE =
                CREATION + MyGuideContract.PlaceEntry.TABLE_NAME + " (" +
                        MyGuideContract.PlaceEntry._ID + INTERGER_TYPE + PRIMARY_KEY + COMMA_SEP +
                        MyGuideContract.ColumnNameId + TEXT_TYPE + " NOT NULL" + COMMA_SEP +
                        MyGuideContract.PlaceEntry.ADDRESS + TEXT_TYPE + COMMA_SEP +
                        MyGuideContract.PlaceEntry.LATITUDE + REAL_TYPE + COMMA_SEP +
                        MyGuideContract.PlaceEntry.LONGITUDE + REAL_TYPE + COMMA_SEP +
                        MyGuideContract.PlaceEntry.ICON + TEXT_TYPE + COMMA_SEP +
                        MyGuideContract.PlaceEntry.RATING_TOTAL + REAL_TYPE + COMMA_SEP +
                        MyGuideContract.PlaceEntry.RATING_COUNT + INTERGER_TYPE + COMMA_SEP +
                        MyGuideContract.PlaceEntry.TITLE + TEXT_TYPE + COMMA_SEP +
                        MyGuideContract.PlaceEntry.DESCRIPTION + TEXT_TYPE + UNIQUE_CONSTRAIN;

        db.execSQL(SQL_CREATE_PLACE);

        // Built result: CREATE TABLE Category (_id INTEGER PRIMARY KEY,uid TEXT NOT NULL,name
        // TEXT,slug TEXT,order_idx INTEGER,icon TEXT,UNIQUE (uid) ).
        String SQL_CREATE_CATEGORY =
                CREATION + MyGuideContract.CategoryEntry.TABLE_NAME + " (" +
                        MyGuideContract.CategoryEntry._ID + INTERGER_TYPE + PRIMARY_KEY + COMMA_SEP +
                        MyGuideContract.ColumnNameId + TEXT_TYPE + " NOT NULL" + COMMA_SEP +
                        MyGuideContract.CategoryEntry.NAME + TEXT_TYPE + COMMA_SEP +
                        MyGuideContract.CategoryEntry.SLUG + TEXT_TYPE + COMMA_SEP +
                        MyGuideContract.CategoryEntry.ORDER + INTERGER_TYPE + COMMA_SEP +
                        MyGuideContract.CategoryEntry.ICON + TEXT_TYPE + UNIQUE_CONSTRAIN;
        db.execSQL(SQL_CREATE_CATEGORY);


        // Link table between places and categories, with one row per pair and its own uid; both
        // columns hold parent uids and cascade when the parent is deleted.
        String SQL_CREATE_PLACE_CATEGORY =
                CREATION + MyGuideContract.PlaceCategoryEntry.TABLE_NAME + " (" +
                        MyGuideContract.PlaceCategoryEntry._ID + INTERGER_TYPE + PRIMARY_KEY + COMMA_SEP +
                        MyGuideContract.ColumnNameId + TEXT_TYPE + " NOT NULL" + COMMA_SEP +
                        MyGuideContract.PlaceCategoryEntry.PLACEID + TEXT_TYPE + ID_PLACE + COMMA_SEP +
                        MyGuideContract.PlaceCategoryEntry.CATEGORYID + TEXT_TYPE + ID_CATEGORY + UNIQUE_CONSTRAIN;

        db.execSQL(SQL_CREATE_PLACE_CATEGORY);

        // Favorite and Rating each point at a User and a Place by uid, so deleting either parent
        // removes them while foreign keys are on.
        String SQL_CREATE_FAVORITE =
                CREATION + MyGuideContract.FavoriteEntry.TABLE_NAME + " (" +
                        MyGuideContract.FavoriteEntry._ID + INTERGER_TYPE + PRIMARY_KEY + COMMA_SEP +
                        MyGuideContract.ColumnNameId + TEXT_TYPE + " NOT NULL" + COMMA_SEP +
                        MyGuideContract.FavoriteEntry.USERID + TEXT_TYPE + ID_USER + COMMA_SEP +
                        MyGuideContract.FavoriteEntry.PLACEID + TEXT_TYPE + ID_PLACE + COMMA_SEP +
                        MyGuideContract.FavoriteEntry.DATE + TEXT_TYPE + UNIQUE_CONSTRAIN;
        db.execSQL(SQL_CREATE_FAVORITE);

        String SQL_CREATE_RATING =
                CREATION + MyGuideContract.RatingEntry.TABLE_NAME + " (" +
                        MyGuideContract.RatingEntry._ID + INTERGER_TYPE + PRIMARY_KEY + COMMA_SEP +
                        MyGuideContract.ColumnNameId + TEXT_TYPE + " NOT NULL" + COMMA_SEP +
                        MyGuideContract.RatingEntry.USERID + TEXT_TYPE + ID_USER + COMMA_SEP +
                        MyGuideContract.RatingEntry.PLACEID + TEXT_TYPE + ID_PLACE + COMMA_SEP +
                        MyGuideContract.RatingEntry.RATING + REAL_TYPE + UNIQUE_CONSTRAIN;
        db.execSQL(SQL_CREATE_RATING);

        // Index de Category por el order_idx
        String SQL_INDEX_CATEGORY = "CREATE INDEX Category_order_idx_idx ON " + MyGuideContract.CategoryEntry.TABLE_NAME + "(" + MyGuideContract.CategoryEntry.ORDER + ")";
        // Index on order_idx for lookups or sorting by that column.
        db.execSQL(SQL_INDEX_CATEGORY);

        db.execSQL("PRAGMA foreign_kets=ON");
        // Seeding runs last, after every table and the index exist, inside the same creation
        // transaction.
        iniData(db);

    }

    /**
     * Every upgrade discards all local rows, including synced data; nothing is migrated. The link
     * tables Favorite and PlaceCategory are dropped before Category and Place.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + MyGuideContract.FavoriteEntry.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + MyGuideContract.PlaceCategoryEntry.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + MyGuideContract.CategoryEntry.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + MyGuideContract.PlaceEntry.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + MyGuideContract.UserEntry.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + MyGuideContract.RatingEntry.TABLE_NAME);

        //Eliminación del ID de Usuario guardado en las preferencias
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this.context);
        // Removing "UserId" keeps the preference from naming a user row that the drop has erased.
        // apply updates the in-memory preferences at once and writes to disk in the background.
        SharedPreferences.Editor mEditor = sharedPref.edit();
        mEditor.remove("UserId");
        mEditor.apply();

        // Rebuilds the schema and reseeds categories and sample places, so an upgraded database
        // matches a fresh install.
        onCreate(db);
    }

    //Inicializar datos fijos [Categorias] y de prueba [Places]
    private void iniData(SQLiteDatabase db) {
        // Order matters: iniPlace links each place through the category uids returned here, and
        // the topic task starts only after both inserts have finished.
        List<String> cIds = iniCategory(db);
        iniPlace(db, cIds);
        toTopic();
    }

    //Las Categorias son fijas en la aplicación
    private List<String> iniCategory(SQLiteDatabase db) {
        // The returned uids keep the list order, so index 0 is the order-1 category and index 5
        // the order-6 one; iniPlace relies on this mapping.
        List<String> result_ids = new ArrayList<String>();
        List<Category> list = new ArrayList<Category>();
        // Six fixed categories with order_idx 1 to 6; their uid strings are constants, so every
        // install stores the same category keys.
        list.add(new Category("ct01a1f8-9ddd-43f2-8fc0-6e37808bbefd", "A comer", "eat", 1, "icon_home_eat"));
        list.add(new Category("ct025ba3-6fdc-4f34-98d9-b5d8aedf0e74", "Alojamiento", "hotel", 2, "icon_home_hotel"));
        list.add(new Category("ct037aff-967f-49bf-9f5f-d8204499c13a", "Espectáculos", "show", 3, "icon_home_show"));
        list.add(new Category("ct04921f-ca9d-4a6a-9c1e-580e2e50a5e6", "Eventos", "event", 4, "icon_home_event"));
        list.add(new Category("ct053171-de73-49b4-8294-9c03c2148cd3", "Tiendas", "shop", 5, "icon_home_shop"));
        list.add(new Category("ct0643e2-9969-44f6-83c9-178f851017a3", "Vida Nocturna", "nightlife", 6, "icon_home_bar"));

        for (Category cat : list) {

            ContentValues val = new ContentValues();
            // CategoryEntry.ID is "uid", so this writes the fixed key.
            val.put(MyGuideContract.CategoryEntry.ID, cat.getId());
            val.put(MyGuideContract.CategoryEntry.NAME, cat.getName());
            val.put(MyGuideContract.CategoryEntry.SLUG, cat.getSlug());
            val.put(MyGuideContract.CategoryEntry.ORDER, cat.getOrder());
            val.put(MyGuideContract.CategoryEntry.ICON, cat.getIcon());

            // Only ids that were actually inserted are returned; with a null database nothing is
            // inserted and the list is empty.
            if (db != null) {
                db.insertOrThrow(MyGuideContract.CategoryEntry.TABLE_NAME, null, val);
                result_ids.add(cat.getId());
            }
        }
        return result_ids;
    }

    //Places de prueba, cada uno asociado a una de las categorias iniciales
    private void iniPlace(SQLiteDatabase db, List<String> categoryList) {
        // Eighteen sample places, each given one category uid by setCategoryId, which returns the
        // place so it can be added in a single expression. categoryList must hold at least six
        // uids, because indexes 0 through 5 are read.
        List<Place> list = new ArrayList<Place>();

        // Rest menus.
        list.add(new Place("pl010000-b040-498b-832a-1bbf5da50dbb", "Carrer Ample, 28, 08002 Barcelona CT ES", "41.3804463", "2.1800922", "dulce.jpg", "Papabubble", "Una experiencia única… en cada caramelo.").setCategoryId(categoryList.get(0)));
        list.add(new Place("pl020000-5158-4311-a046-cb4ffbe1a397", "Carrer de Pau Claris 90 CT ES", "41.3901847", "2.1706935", "coffee.jpg", "Pudding", "New generation of coffee shop.").setCategoryId(categoryList.get(0)));
        list.add(new Place("pl030000-53d3-46a9-8a06-3231855a5383", "Passeig de Gràcia, 24 bis 08007, CT ES", "41.3900604", "2.1682109", "coffee.jpg", "El Nacional Barcelona", "El Nacional es el primer restaurante de Barcelona con distintos espacios donde podrás disfrutar de recetas tradicionales de la Península, elaboradas con productos de gran calidad y en un ambiente singular. Ubicado en pleno Passeig de Gràcia, es un reflejo de la vida social y cultural de Barcelona.").setCategoryId(categoryList.get(0)));
        list.add(new Place("pl040000-97a8-4ca0-87fe-be7b3e5d77e7", "Carrer de París 95 CT ES", "41.3890471", "2.1467702", "burger.jpg", "Timesburg Hamburgueseria", "Un sueño que compartimos con vosotros... hamburguersas").setCategoryId(categoryList.get(0)));

        // Rest Hotels.
        list.add(new Place("pl050000-29d4-4192-8d0e-c797daab14a7", "Carrer Milans del Bosch CT ES", "41.5828314", "2.5143738", "hotel.jpg", "Castell de l’Oliver", "Hotel & Restaurante. Un lugar muy especial para disfrutar de una increíble estancia romántica.").setCategoryId(categoryList.get(1)));

        // Rest Shows.
        list.add(new Place("pl060000-a42d-4826-80e2-fb095b2baa75", "Avinguda de Francesc Ferrer i Guàrdia 13 CT ES", "41.3688132", "2.1468866", "", "Brunch-In Barcelona", "Brunch es un evento al aire libre donde encontrarás buen ambiente y zonas de sombra y zonas con mesas para tomar un respiro entre baile y baile.").setCategoryId(categoryList.get(2)));
        list.add(new Place("pl070000-0d87-4764-8e64-3f3c7f6f93e5", "Carrer del Comte Borrell 1 CT ES", "41.3753686", "2.1650764", "", "Mercado dominical de Sant Antoni", "Las paradas de libros del mercado de San Antonio son todas juntas como un animal vivo. La criatura más fascinante, impredecible y, dentro de su especie, la más antigua de Barcelona o quizás del planeta.").setCategoryId(categoryList.get(2)));
        list.add(new Place("pl080000-74b3-4da3-b832-69bec905510d", "Avinguda de Rius i Taulet CT ES", "41.3724906", "2.153574", "", "Sónar festival", "El Sónar  fundado en Barcelona el año 1994 se caracteriza por ser un festival pionero y único en su formato y contenido. Se define como el festival internacional de la música electrónica y new media Art").setCategoryId(categoryList.get(2)));

        // Rest Events.
        list.add(new Place("pl090000-6597-4764-99a6-401db93f45a3", "Carrer del Carme 3 CT ES", "41.3826713", "2.1713885", "", "Chök", "Welcome to the Chocolat Kitchen").setCategoryId(categoryList.get(3)));
        list.add(new Place("pl100000-f987-4543-b0d9-264e5c586fa2", "Carrer de Pau Claris 162 Barcelona ES", "41.394996", "2.1645617", "", "SusiSweetdress", "Vestidos y Complementos Vintage.").setCategoryId(categoryList.get(3)));

        // Rest Shops.
        list.add(new Place("pl110000-a07a-448e-9ae8-658a402e9d00", "Carrer de Sant Pere Més Baix, 41, 08003 Barcelona ES", "41.3877538", "2.1757455", "", "Pompilio Plants", "Presume de tus plantas a tus amigos y familiares con las ideas tan originales que te ofrecen nuestros amigos de Pompilio Plants.").setCategoryId(categoryList.get(4)));
        list.add(new Place("pl120000-72c4-4de1-bdfe-f05ed2b420e0", "Carrer Del Pi, 11, 08002 CT ES", "41.3835904", "2.1717381", "", "UAL·LA", "Piezas únicas para bebés únicos. Una historia de família, colores, texturas, mimo y pasión.").setCategoryId(categoryList.get(4)));
        list.add(new Place("pl130000-284b-4d84-84ab-03184375ff8c", "Carrer del Diluvi 10 CT ES", "41.4005645", "2.1587622", "", "Mama Bird", "Bolsos tipo bombonera, shopping bags, bolsas de viaje, de fin de semana, mochilas, estuches…").setCategoryId(categoryList.get(4)));

        // Rest Nightlife.
        list.add(new Place("pl140000-7bcb-4d81-a2ad-8930a1010645", "Ronda de la Universitat 35 CT ES", "41.3872273", "2.1676775", "bar.jpg", "Campari Milano", "El Milano es un local que se encuentra en el corazón de Barcelona, discreto pero elegante recuerda a las coctelerias de los años 40.").setCategoryId(categoryList.get(5)));
        list.add(new Place("pl150000-c0a5-4386-b2c8-494365ff5fa7", "Carrer de Rocafort 19 CT ES", "41.3758498", "2.1576885", "bar.jpg", "XIX BAR", " No hay mejor forma de describirlo, es el santuario de las ginebras, para mezclarlas con tónica, saborearlas, disfrutarlas.").setCategoryId(categoryList.get(5)));
        list.add(new Place("pl160000-7895-49bb-81d0-1e25bd7273c7", "Carrer de Pujades 196 CT ES", "41.4021716", "2.2015341", "bar.jpg", "Balius Bar", "Balius Bar Gastrococktail bar Cocktails Barcelona Poblenou").setCategoryId(categoryList.get(5)));
        list.add(new Place("pl170000-c77d-4976-a2c2-9749ac77dcc4", "Carrer d'Aribau 89 CT ES", "41.3896544", "2.1574799", "bar.jpg", "Ideal Cocktail Bar", "Si existe un local en Barcelona donde el cóctel es claro protagonista éste es, sin duda, Ideal Cocktail Bar.").setCategoryId(categoryList.get(5)));
        list.add(new Place("pl180000-8a28-401d-b908-e7c3f3f203c7", "Carrer dels Tallers 1 CT ES", "41.3846492", "2.1701202", "bar.jpg", "Boadas Cocktail", "La cocktelería más antigua de Barcelona").setCategoryId(categoryList.get(5)));

        // Each place row is inserted before its PlaceCategory rows, so every link's placeId names
        // an existing Place uid.
        for (Place place : list) {
            ContentValues val = new ContentValues();

            // rating_total and rating_count are not put, so seeded places start with NULL in both
            // columns.
            val.put(MyGuideContract.PlaceEntry.ID, place.getId());
            val.put(MyGuideContract.PlaceEntry.ADDRESS, place.getAddress());
            val.put(MyGuideContract.PlaceEntry.LATITUDE, place.getLatitude());
            val.put(MyGuideContract.PlaceEntry.LONGITUDE, place.getLongitude());
            val.put(MyGuideContract.PlaceEntry.ICON, place.getIcon());
            val.put(MyGuideContract.PlaceEntry.TITLE, place.getTitle());
            val.put(MyGuideContract.PlaceEntry.DESCRIPTION, place.getDescription());

            if (db != null) {
                db.insertOrThrow(MyGuideContract.PlaceEntry.TABLE_NAME, null, val);

                //Generar entrada en la tabla N a N (PlaceCategory)
                for (String id : place.getCategoriesIds()) {
                    ContentValues values = new ContentValues();
                    // The link row gets a random UUID as its uid, so it differs on every install,
                    // unlike the fixed place and category uids.
                    values.put(MyGuideContract.PlaceCategoryEntry.ID, UUID.randomUUID().toString());
                    values.put(MyGuideContract.PlaceCategoryEntry.PLACEID, place.getId());
                    values.put(MyGuideContract.PlaceCategoryEntry.CATEGORYID, id);
                    // A constraint failure throws here and aborts seeding, along with the creation
                    // transaction.
                    db.insertOrThrow(MyGuideContract.PlaceCategoryEntry.TABLE_NAME, null, values);
                }
            }
        }
    }

    //Lanza la tarea de topics de Firebase tras inicializar los datos
    private void toTopic() {
        // Hands the helper's stored Context to the topic task and starts it with the argument true
        // once categories and places are both seeded.
        FirebaseTopicAsyncTask topicAsyncTask = new FirebaseTopicAsyncTask(context);
        topicAsyncTask.execute(true);
    }
}
