/*
 * A two-argument coroutine body that passes a FileDataSource's file source and a captured string
 * to ab.j_2.i, then reports the outcome in a Qa.i. create copies the source and the string into a
 * new instance bound to the given scope. invoke runs that copy straight away with Qa.o_2.a as
 * input.
 */
package app.filedatastore.coroutines;

import functions.p_2;

import com.vk.push.core.filedatastore.FileDataSource;

import nb.z;

public final class SetFileSourceLambda extends Wa.i implements p_2 {
    public Object scope;
    public final FileDataSource fileSource;
    public final String $data;

    public SetFileSourceLambda(FileDataSource fileDataSource, String str, Ua.d_2 completion) {
        super(2, completion);
        this.fileSource = fileDataSource;
        this.$data = str;
    }

    @Override
    public final Ua.d_2 create(Object obj, Ua.d_2 completion) {
        // The captured string is carried into every copy, so each call passes the same $data given
        // at construction.
        SetFileSourceLambda setFileSourceLambda = new SetFileSourceLambda(this.fileSource, this.$data, completion);
        setFileSourceLambda.scope = obj;
        return setFileSourceLambda;
    }

    @Override
    public final Object invoke(Object obj, Object completion) {
        return ((SetFileSourceLambda) create((z) obj, (Ua.d_2) completion)).invokeSuspend(Qa.o_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Qa.a_2.e(obj);
        z coroutineScope = (z) this.scope;
        FileDataSource fileDataSource = this.fileSource;
        String str = this.$data;
        // On success the value is Qa.o_2.a; a Throwable from ab.j_2.i is converted by Qa.a_2.b
        // instead of escaping, so both outcomes return in the same wrapper.
        try {
            ab.j_2.i(FileDataSource._access$getFileSource(fileDataSource), str);
            obj = Qa.o_2.a;
        } catch (Throwable th) {
            obj = Qa.a_2.b(th);
        }
        return new Qa.i(obj);
    }
}
