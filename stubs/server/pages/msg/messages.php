<ps t="Messages">
<pa>
No new messages.<br/>
<men u="com/community.php" t="m" w="Community"/>
</pa>
</ps>
