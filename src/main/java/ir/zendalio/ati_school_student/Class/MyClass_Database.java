/*
 * Keeps one SQLite file per person, named "ati_student_" plus the given id, at schema version 2.
 * The open and upgrade callbacks do nothing, so tables exist only after Create_Tabels runs; that
 * call drops and rebuilds every table listed in CreateTable, which deletes any rows they held, and
 * then closes the handle. RUN_Query and execSQL pass raw SQL strings to the same writable handle.
 * All three public methods lock on the class object, so every instance shares one lock, even
 * instances opened for different persons.
 */
package ir.zendalio.ati_school_student.Class;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ir.zendalio.ati_school_student.Class.notification.NotificationModel;

public class MyClass_Database extends SQLiteOpenHelper
{
    /**
     * The constructor opens nothing; the file is created or opened on the first
     * getWritableDatabase call. For personId "42" the file name is "ati_student_42". The null
     * cursor factory selects the default cursors.
     */
    public MyClass_Database(Context context,String personId) {
        super(context, "ati_student_" + personId, null, 2);
    }

    /**
     * Left empty, so a freshly created file has no tables until Create_Tabels is called.
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {

    }

    /**
     * Left empty, so moving from an older version number to 2 keeps the existing tables and rows
     * unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {

    }

    /**
     * The caller builds the whole SQL text, values included, because no selection arguments are
     * passed. The caller owns the returned cursor and must close it.
     */
    public Cursor RUN_Query(String ViewQuerey)
    {
        // The lock covers only the rawQuery call. Rows are read later, when the caller moves the
        // cursor, and by then the lock has been released.
        synchronized (MyClass_Database.class)
        {
            SQLiteDatabase db = this.getWritableDatabase();
            return db.rawQuery(ViewQuerey,null);
        }
    }

    /**
     * Runs one statement. The database stays open, so cursors from RUN_Query can still read.
     */
    public void execSQL(String Querey)
    {
        synchronized (MyClass_Database.class)
        {
            SQLiteDatabase db = this.getWritableDatabase();
            // A statement that fails throws here and nothing catches it, so the exception reaches
            // the caller after the synchronized block has released the lock.
            db.execSQL(Querey);
        }

    }

    /**
     * Running this on a file that already holds data empties every table it rebuilds. The class
     * lock keeps the rebuild from interleaving with RUN_Query or execSQL calls.
     */
    public void Create_Tabels()
    {
        synchronized (MyClass_Database.class)
        {
            CreateTable();
        }
    }


    /**
     * Each table is dropped before it is created, so the method can run repeatedly on the same
     * file. Tables that are not named here are left untouched.
     */
    private void CreateTable() {
        SQLiteDatabase db = this.getWritableDatabase();

        //اطلاعات هنرجو
        db.execSQL("DROP TABLE IF EXISTS ati_student");
        // Square brackets quote identifiers. Because the columns are NOT NULL with defaults, an
        // INSERT may leave them out, but an explicit NULL fails. A second row with the same
        // student__id violates the primary key.
        db.execSQL("CREATE TABLE [ati_student] (\n" +
                "[student__id] varchar(50) NOT NULL, \n" +
                "[name] varchar(50) NOT NULL DEFAULT '', \n" +
                "[family] varchar(50) NOT NULL DEFAULT '', \n" +
                "[father] varchar(50) NOT NULL DEFAULT '', \n" +
                "[student_number] varchar(40) NOT NULL DEFAULT '', \n" +

                "CONSTRAINT [PK_ati_student ] PRIMARY KEY ([student__id])\n" +
                ")");

        //برای دریافت برنامه هفتگی کلاس های دانش اموز استفاده میشود
        db.execSQL("DROP TABLE IF EXISTS ati_darsdays_student");
        // SQLite does not enforce the sizes in parentheses. varchar columns get TEXT affinity,
        // int(8) columns get INTEGER affinity and decimal(10,0) columns get NUMERIC affinity.
        db.execSQL("CREATE TABLE [ati_darsdays_student] (\n" +
                "[darsdays__id] varchar(50) NOT NULL, \n" +
                "[dayofweek__id] varchar(50) NOT NULL DEFAULT '', \n" +
                "[dayname] varchar(20) NOT NULL DEFAULT '', \n" +
                "[weeklyprogram__id] varchar(50) NOT NULL DEFAULT '', \n" +
                "[dars__id] varchar(50) NOT NULL DEFAULT '', \n" +
                "[studentprogram__id] varchar(50) NOT NULL DEFAULT '', \n" +

                "[zang__id] varchar(50) NOT NULL DEFAULT '', \n" +
                "[student__id] varchar(50) NOT NULL DEFAULT '', \n" +
                "[class_name] varchar(50) NOT NULL DEFAULT '', \n" +
                "[teacher_name] varchar(50) NOT NULL DEFAULT '', \n" +



                "[fromtime] varchar(30) NOT NULL DEFAULT '', \n" +
                "[fromtime2] varchar(30) NOT NULL DEFAULT '', \n" +
                "[totime] int(8) NOT NULL DEFAULT '', \n" +
                "[totime2] int(8) NOT NULL DEFAULT '', \n" +
                "[dars_name] varchar(50) NOT NULL DEFAULT '', \n" +
                "[term_name] varchar(50) NOT NULL DEFAULT ' ', \n" +
                "[start_date] decimal(10,0) NOT NULL DEFAULT 0, \n" +
                "[start_date2] decimal(10,0) NOT NULL DEFAULT 0, \n" +
                "[end_date] decimal(10,0) NOT NULL DEFAULT 0, \n" +
                "[end_date2] decimal(10,0) NOT NULL DEFAULT 0, \n" +


                "CONSTRAINT [PK_ati_darsdays_teacher] PRIMARY KEY ([darsdays__id])\n" +
                ")");

        // Keyed by examtime__id. examtype__id and weeklyprogram__id are plain text columns with no
        // foreign key, so queries must do the matching.
        db.execSQL("DROP TABLE IF EXISTS ati_examtime");
        db.execSQL("CREATE TABLE [ati_examtime] (\n" +
                "[examtime__id] varchar(50) NOT NULL, \n" +
                "[datee] decimal(10,0) NOT NULL DEFAULT 0, \n" +
                "[datee2] decimal(10,0) NOT NULL DEFAULT 0, \n" +
                "[timee] int(8) NOT NULL DEFAULT 0, \n" +
                "[timee2] int(8) NOT NULL DEFAULT 0, \n" +
                "[examtype__id] varchar(50) NOT NULL DEFAULT '', \n" +

                "[weeklyprogram__id] varchar(50) NOT NULL DEFAULT ' ', \n" +
                "[todate] decimal(10,0) NOT NULL DEFAULT 0, \n" +
                "[todate2] decimal(10,0) NOT NULL DEFAULT 0, \n" +
                "[nomreh_date] decimal(10,0) NOT NULL DEFAULT 0, \n" +
                "[nomreh_date2] decimal(10,0) NOT NULL DEFAULT 0, \n" +
                "[question] varchar(100) NOT NULL DEFAULT '', \n" +


                "CONSTRAINT [PK_ati_examtime] PRIMARY KEY ([examtime__id])\n" +
                ")");

        // nomrehcomment__id has a DEFAULT '' but is also the primary key, so only one row can rely
        // on that default.
        db.execSQL("DROP TABLE IF EXISTS ati_nomreh_comment");
        db.execSQL("CREATE TABLE [ati_nomreh_comment] (\n" +
                "[nomrehcomment__id] varchar(50) NOT NULL DEFAULT '', \n" +
                "[valuee] varchar(50) NOT NULL DEFAULT '', \n" +
                "[comment] varchar(40) NOT NULL DEFAULT '', \n" +
                "[is_enzebat] int(1) NOT NULL DEFAULT 0, \n" +
                "CONSTRAINT [PK_ati_nomreh_comment] PRIMARY KEY ([nomrehcomment__id])\n" +
                ")");

        // repetitive is declared as int with the text default '0'. Integer affinity stores that
        // default as the number 0.
        db.execSQL("DROP TABLE IF EXISTS ati_examtype");
        db.execSQL("CREATE TABLE [ati_examtype] (\n" +
                "[examtype__id] varchar(50) NOT NULL DEFAULT '', \n" +
                "[name] varchar(30) NOT NULL DEFAULT '', \n" +
                "[repetitive] int(4) NOT NULL DEFAULT '0', \n" +

                "CONSTRAINT [PK_ati_examtype] PRIMARY KEY ([examtype__id])\n" +
                ")");


        // Links to ati_examtime, ati_goal_dars and ati_examtype only through equal text ids. No
        // foreign keys are declared, so deleting a parent row leaves these rows in place.
        db.execSQL("DROP TABLE IF EXISTS ati_nomreh");
        db.execSQL("CREATE TABLE [ati_nomreh] (\n" +
                "[nomreh__id] varchar(50) NOT NULL DEFAULT '', \n" +
                "[date_fa] varchar(50) NOT NULL DEFAULT '', \n" +
                "[date_fa2] varchar(50) NOT NULL DEFAULT '', \n" +
                "[student__id] varchar(50) NOT NULL DEFAULT '', \n" +
                "[weeklyprogram__id] varchar(50) NOT NULL DEFAULT '', \n" +
                "[name_dars] varchar(50) NOT NULL DEFAULT '', \n" +
                "[examtype__id] varchar(50) NOT NULL DEFAULT '', \n" +
                "[valuee] varchar(50) NOT NULL DEFAULT '', \n" +
                "[comment] varchar(40) NOT NULL DEFAULT '', \n" +
                "[status] int(1) NOT NULL DEFAULT '0', \n" +//1 بدون مشکل * 2 تایید دانش آموز ولی ثبت چالش * 3 ثبت چالش و تعیین صلاحیت توسط مربی/مدیر
                "[timee] varchar(10) NOT NULL DEFAULT '', \n" +
                "[timee2] varchar(10) NOT NULL DEFAULT '', \n" +
                "[sequence] datetime NOT NULL DEFAULT '', \n" +

                "[user__id] varchar(50)  NOT NULL DEFAULT '', \n" +
                "[sync] int(50)  NOT NULL DEFAULT '0', \n" +
                "[examtime__id] varchar(50) NOT NULL DEFAULT '', \n" +
                "[goal_dars__id] varchar(50) NOT NULL DEFAULT '', \n" +

                "CONSTRAINT [PK_ati_nomreh] PRIMARY KEY ([nomreh__id])\n" +
                ")");
        // Dropped before it is created, like every other table in this method.
        db.execSQL("DROP TABLE IF EXISTS ati_goal_dars");

        // goal_dars__id here is the value that ati_nomreh.goal_dars__id refers to.
        db.execSQL("CREATE TABLE [ati_goal_dars] (\n" +
                "[goal_dars__id] varchar(50) NOT NULL DEFAULT '', \n" +
                "[dars__id] varchar(50) NOT NULL DEFAULT '', \n" +
                "[name] varchar(200) NOT NULL DEFAULT '', \n" +

                "CONSTRAINT [PK_ati_goal_dars] PRIMARY KEY ([goal_dars__id])\n" +
                ")");
        // zang__id is also stored in ati_darsdays_student and ati_attendance_enzebat without a
        // declared constraint.
        db.execSQL("DROP TABLE IF EXISTS ati_zang");

        db.execSQL("CREATE TABLE [ati_zang] (\n" +
                "[zang__id] varchar(50) NOT NULL DEFAULT '', \n" +
                "[name] varchar(50) NOT NULL DEFAULT '', \n" +
                "[fromtime] varchar(30) NOT NULL DEFAULT '', \n" +
                "[totime] varchar(8) NOT NULL DEFAULT '', \n" +

                "CONSTRAINT [PK_ati_zang] PRIMARY KEY ([zang__id])\n" +
                ")");

        // END is an SQL keyword, and the brackets let [end] and [start] be used as column names.
        db.execSQL("DROP TABLE IF EXISTS ati_event");
        // Some column lines end with a comma and no newline. SQL needs no whitespace after a
        // comma, so the statement still parses.
        db.execSQL("CREATE TABLE [ati_event] (\n" +
                "[event__id] varchar(50) NOT NULL DEFAULT '', \n" +
                "[start] datetime NOT NULL DEFAULT '', \n" +

                "[end] datetime NOT NULL DEFAULT '', \n" +
                "[title] varchar(200) NOT NULL DEFAULT '', \n" +
                "[description] varchar(1000) NOT NULL DEFAULT '', \n" +
                "[start_datefa] varchar(10) NOT NULL DEFAULT '', \n" +
                "[start_time] varchar(8) NOT NULL DEFAULT '', \n" +
                "[end_datefa] varchar(10) NOT NULL DEFAULT '', \n" +
                "[end_time] varchar(8) NOT NULL DEFAULT '', \n" +
                "[reminder_date] varchar(10) NOT NULL DEFAULT '', \n" +
                "[reminder_date_en] datetime NOT NULL DEFAULT '', \n" +
                "[reminder_time] varchar(8) NOT NULL DEFAULT '', \n" +
                "[color] varchar(15) NOT NULL DEFAULT '', \n" +
                "[event_type] int(1) NOT NULL DEFAULT '', \n" +
                "[accept] int(1) NOT NULL DEFAULT '0', \n" +
                "[seen] int(1) NOT NULL DEFAULT '1', \n" +
                "[seen_date] TEXT NOT NULL DEFAULT ''," +
                "[seen_time] TEXT NOT NULL DEFAULT ''," +
                "[receive_date] TEXT NOT NULL DEFAULT ''," +
                "[receive_time] TEXT NOT NULL DEFAULT ''," +
                "[sync] int(1) NOT NULL DEFAULT '0', \n" +
                //برای شمارش تعداد گیرندگان این رویداد برای نمایش پیغام به کاربر که فلانی بیبنه
                "[count_receiver] int(4) NOT NULL DEFAULT '0', \n" +

                "CONSTRAINT [PK_ati_event] PRIMARY KEY ([event__id])\n" +
                ")");

        // Each archive row points to an event through event__id. Nothing deletes these rows when
        // their event is removed.
        db.execSQL("DROP TABLE IF EXISTS ati_event_archive");
        db.execSQL("CREATE TABLE [ati_event_archive] (\n" +
                "[event_archive__id] varchar(50) NOT NULL DEFAULT '', \n" +
                "[event__id]  varchar(50) NOT NULL DEFAULT '', \n" +
                "[file__id]  varchar(50) NOT NULL DEFAULT '', \n" +
                "[extension]  int(1) NOT NULL DEFAULT '0', \n" +
                "[description] varchar(500) NOT NULL DEFAULT '', \n" +

                "CONSTRAINT [PK_ati_event_archive] PRIMARY KEY ([event_archive__id])\n" +
                ")");

        // The table and column names come from the NotificationModel constants.
        db.execSQL("DROP TABLE IF EXISTS " + NotificationModel.TABLE_NAME);
        // IF NOT EXISTS never skips creation here, because the table was just dropped. There is no
        // key and no NOT NULL, so duplicate or null ids are accepted. The type LONG gets NUMERIC
        // affinity.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + NotificationModel.TABLE_NAME + "( "
                + NotificationModel.KEY_ID + " INTEGER,"
                + NotificationModel.KEY_GROUP_KEY + " TEXT,"
                + NotificationModel.KEY_GROUP_NUMBER + " INTEGER,"
                + NotificationModel.KEY_DATE + " LONG );");

        // Keyed by survey__id. The is_show and sync columns default to 0 when an insert leaves
        // them out.
        db.execSQL("DROP TABLE IF EXISTS ati_survey");
        db.execSQL("CREATE TABLE [ati_survey] (\n" +
                "[survey__id] varchar(50) NOT NULL DEFAULT '', \n" +
                "[question]  varchar(50) NOT NULL DEFAULT '', \n" +
                "[comment]  varchar(50) NOT NULL DEFAULT '', \n" +
                "[options]  varchar(1) NOT NULL DEFAULT '', \n" +
                "[response_option__id] varchar(500) NOT NULL DEFAULT '', \n" +
                "[is_show] int(1) NOT NULL DEFAULT '0', \n" +
                "[sync] int(1) NOT NULL DEFAULT '0', \n" +

                "CONSTRAINT [PK_ati_survey] PRIMARY KEY ([survey__id])\n" +
                ")");

        // student__id is NOT NULL without a default, so every insert must supply it along with the
        // key.
        db.execSQL("DROP TABLE IF EXISTS ati_attendance_enzebat");
        db.execSQL("CREATE TABLE [ati_attendance_enzebat] (\n" +
                "[attendance_enzebat__id] varchar(50) NOT NULL, \n" +
                "[student__id] varchar(50) NOT NULL, \n" +
                "[date_fa] varchar(10) NOT NULL DEFAULT '', \n" +
                "[timee] varchar(8) NOT NULL DEFAULT '', \n" +
                "[zang__id] varchar(50) NOT NULL DEFAULT '', \n" +
                "[comment] varchar(500) NOT NULL DEFAULT '', \n" +
                "[comment_result] varchar(500) NOT NULL DEFAULT '', \n" +
                "[valuee] varchar(50) NOT NULL DEFAULT '', \n" +
                "[efective_value] decimal(5,2) NOT NULL DEFAULT 0, \n" +
                "[type] varchar(50) NOT NULL DEFAULT '', \n" +
                "[name_zang] TEXT NOT NULL DEFAULT '', \n" +
                "[user__id] varchar(50) NOT NULL DEFAULT '', \n" +

                "CONSTRAINT [PK_ati_attendance_enzebat] PRIMARY KEY ([attendance_enzebat__id])\n" +
                ")");

        // Closing here drops the helper's open handle. The next getWritableDatabase call opens the
        // file again.
        db.close();
    }
}
