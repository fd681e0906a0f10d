/*
 * Holds one task as loose strings plus lists of users, history entries, reports and files. The
 * setters and add methods fill it, and it is passed between Android components as a Parcelable.
 * The no-argument constructor creates the four lists, and the add methods append to them.
 * writeToParcel and the Parcel constructor move 27 string fields in one fixed order. The lists and
 * console, console_number, glob_day, weekday and bind are not written, so a task rebuilt from a
 * parcel has empty lists and those five fields null. complete_date is private and is read only
 * through isCompleteDatePresent and getCompleteDate.
 */
package com.torverio.itm;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

public class Task implements Parcelable
{
    public String comment;
    /**
     * Kept private so that readers go through isCompleteDatePresent, where an absent value and the
     * stored text "null" count the same.
     */
    private String complete_date; //null as "null",
    public String create_date;
    public String contract;
    public String create_user;
    public String create_user__full_name;
    public String doer;
    public String doer__full_name;
    public String id;
    public String status__label;
    public String status_id;
    public String task_type;
    public String task_type__name;
    public String warden;
    public String warden__full_name;
    public String object;
    public String objectID;
    public String day;
    public String address;
    public String console;
    public String console_number;
    public String initiator;
    public String initiator_other;
    public String initiator_text;
    public String client;
    public String client__name;
    public String object_name;
    /**
     * The constructor creates all four lists. addUser, addHistoryOfTask and addReport append to
     * them, while files is only replaced as a whole by setFiles.
     */
    public ArrayList<User> users;
    public ArrayList<HistoryOfTask> log_list;
    public ArrayList<Report> report_list;
    public ArrayList<com.torverio.itm.File> files;

    public String glob_day;
    public String weekday;
    public String subtype;
    public String bind;
    public String object_map_yandex;

    /**
     * The Parcel constructor below chains to this one, so every task starts with non-null lists.
     */
    public Task()
    {
        users = new ArrayList<>();
        log_list = new ArrayList<>();
        report_list = new ArrayList<>();
        files = new ArrayList<>();
    }


    public void setConsole(String console)
    {
        this.console = console;
    }

    public void setConsole_number(String console_number)
    {
        this.console_number = console_number;
    }

    public void setAddress(String address)
    {
        this.address = address;
    }

    public void setClient(String client)
    {
        this.client = client;
    }

    public void setClient__name(String client__name)
    {
        this.client__name = client__name;
    }

    public void setComment(String comment)
    {
        this.comment = comment;
    }

    public void setComplete_date(String complete_date)
    {
        this.complete_date = complete_date;
    }

    /**
     * True only when complete_date is non-null, non-empty and not the text "null".
     * TextUtils.isEmpty covers both null and "", so the equals call never runs on null.
     */
    public boolean isCompleteDatePresent()
    {
        if (!TextUtils.isEmpty(complete_date))
            if (!complete_date.equals("null"))
                return true;
        return false;
    }

    /**
     * Returns the first ten characters of complete_date, or "" when isCompleteDatePresent is
     * false. A present value must be at least ten characters long, since substring(0, 10) throws
     * StringIndexOutOfBoundsException on anything shorter. For a 19-character value, characters 0
     * to 9 come back.
     */
    public String getCompleteDate()
    {
        String result = "";
        if (isCompleteDatePresent())
            result = complete_date.substring(0, 10);
        return result;
    }

    public void setContract(String contract)
    {
        this.contract = contract;
    }

    public void setCreate_date(String create_date)
    {
        this.create_date = create_date;
    }

    public void setCreate_user(String create_user)
    {
        this.create_user = create_user;
    }

    public void setCreate_user__full_name(String create_user__full_name)
    {
        this.create_user__full_name = create_user__full_name;
    }

    public void setDoer(String doer)
    {
        this.doer = doer;
    }

    public void setDoer__full_name(String doer__full_name)
    {
        this.doer__full_name = doer__full_name;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public void setInitiator(String initiator)
    {
        this.initiator = initiator;
    }

    public void setObject(String object)
    {
        this.object = object;
    }

    public void setObject_map_yandex(String object_map_yandex)
    {
        this.object_map_yandex = object_map_yandex;
    }

    public void setObject_name(String object_name)
    {
        this.object_name = object_name;
    }

    public void setStatus__label(String status__label)
    {
        this.status__label = status__label;
    }

    public void setStatus_id(String status_id)
    {
        this.status_id = status_id;
    }

    public void setTask_type(String task_type)
    {
        this.task_type = task_type;
    }

    public void setTask_type__name(String task_type__name)
    {
        this.task_type__name = task_type__name;
    }

    public void setWarden(String warden)
    {
        this.warden = warden;
    }

    public void setWarden__full_name(String warden__full_name)
    {
        this.warden__full_name = warden__full_name;
    }

    public void setObjectID(String objectID)
    {
        this.objectID = objectID;
    }

    public void setDay(String day)
    {
        this.day = day;
    }

    /**
     * Appends to log_list, which exists from construction, so this works on a fresh or unparcelled
     * task; duplicates are kept.
     */
    public void addHistoryOfTask(HistoryOfTask hof)
    {
        log_list.add(hof);
    }

    public void addUser(User user)
    {
        users.add(user);
    }

    public void setInitiator_other(String initiator_other)
    {
        this.initiator_other = initiator_other;
    }

    public void addReport(Report report)
    {
        report_list.add(report);
    }

    public void setInitiator_text(String initiator_text)
    {
        this.initiator_text = initiator_text;
    }

    /**
     * Stores the caller's list reference as it is, so later changes to that list show here, and
     * passing null leaves files null.
     */
    public void setFiles(ArrayList<com.torverio.itm.File> files)
    {
        this.files = files;
    }

    public void setGlob_day(String glob_day)
    {
        this.glob_day = glob_day;
    }

    public void setWeekday(String weekday)
    {
        this.weekday = weekday;
    }

    public void setSubtype(String subtype)
    {
        this.subtype = subtype;
    }

    public void setBind(String bind)
    {
        this.bind = bind;
    }

    // parcelable
    public Task(Parcel in)
    {
        // Runs the no-argument constructor first so that the lists, which the parcel does not
        // carry, come out empty rather than null.
        this();
        // Fields must be read in the same order as they were written
        this.comment = in.readString();
        this.create_date = in.readString();
        this.task_type__name = in.readString();
        this.create_user = in.readString();
        this.contract = in.readString();
        this.id = in.readString();
        this.object_map_yandex = in.readString();
        this.task_type = in.readString();
        this.create_user__full_name = in.readString();
        this.client__name = in.readString();
        this.doer = in.readString();
        this.status__label = in.readString();
        this.status_id = in.readString();
        this.doer__full_name = in.readString();
        this.object = in.readString();
        this.warden = in.readString();
        this.address = in.readString();
        // A null written by writeString comes back as null, and the text "null" comes back
        // unchanged, so isCompleteDatePresent answers the same after unparcelling.
        this.complete_date = in.readString();
        this.warden__full_name = in.readString();
        this.initiator = in.readString();
        this.initiator_text = in.readString();
        this.initiator_other = in.readString();
        this.object_name = in.readString();
        this.client = in.readString();
        this.objectID = in.readString();
        this.day = in.readString();
        // subtype is the last of the 27 reads. A new field needs a read here and a write at the
        // same position in writeToParcel.
        this.subtype = in.readString();
    }

    /**
     * Android looks up this static field by name to rebuild tasks. createFromParcel hands the
     * parcel to the Parcel constructor, and newArray supplies typed arrays.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Task> CREATOR = new Parcelable.Creator<Task>()
    {
        @Override
        public Task createFromParcel(Parcel in)
        {
            return new Task(in);
        }

        @Override
        public Task[] newArray(int size)
        {
            return new Task[size];
        }
    };

    public int describeContents()
    {
        // Zero because only strings are written, with no file descriptors.
        return 0;
    }

    /**
     * Writes only the 27 strings and does not consult flags. Each write position must match the
     * read at the same position in the Parcel constructor, or values land in the wrong fields with
     * no error.
     */
    public void writeToParcel(Parcel dest, int flags)
    {
        // Order of reading should match writing
        dest.writeString(comment);
        dest.writeString(create_date);
        dest.writeString(task_type__name);
        dest.writeString(create_user);
        dest.writeString(contract);
        dest.writeString(id);
        dest.writeString(object_map_yandex);
        dest.writeString(task_type);
        dest.writeString(create_user__full_name);
        dest.writeString(client__name);
        dest.writeString(doer);
        dest.writeString(status__label);
        dest.writeString(status_id);
        dest.writeString(doer__full_name);
        dest.writeString(object);
        dest.writeString(warden);
        dest.writeString(address);
        dest.writeString(complete_date);
        dest.writeString(warden__full_name);
        dest.writeString(initiator);
        dest.writeString(initiator_text);
        dest.writeString(initiator_other);
        dest.writeString(object_name);
        dest.writeString(client);
        dest.writeString(objectID);
        dest.writeString(day);
        dest.writeString(subtype);
    }
}
