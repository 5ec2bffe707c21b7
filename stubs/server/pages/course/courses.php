<ps t="Courses">
<pa>
<men u="course/lesson.xml" t="h" w="Lesson 1"/><br/>
<men u="course/packed.php?f=course/lesson.xml" t="h" w="Lesson 1, compressed"/><br/>
<men u="course/logo.png" t="h" w="Course logo"/><br/>
<men u="course/form.xml" t="h" w="Sign-up form"/><br/>
<men u="course/media.xml" t="h" w="Media"/><br/>
<men u="offline/lesson.xml" t="m" w="Fractions"/><br/>
<men u="course/old.xml" t="h" w="Old lesson"/>
</pa>
</ps>
